package app.bezier;

public final class NodeLinker extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<VectorPath, kotlin.Unit> {
    public static final NodeLinker INSTANCE = new NodeLinker();

    public NodeLinker() {
        super(1);
    }

    @Override // Function1
    public kotlin.Unit invoke(VectorPath path) {
        link(path);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Stores each linked node's index in the matching index field. Parent and other chains are
     * followed recursively, so they must not form a cycle. Owner and the linkedPath/linkedFrom
     * links are not followed.
     */
    public final void link(VectorPath path) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
        VectorPath parent = path.first;
        if (parent != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(parent);
            link(parent);
            VectorPath linkedParent = path.first;
            kotlin.jvm.internal.Intrinsics.checkNotNull(linkedParent);
            path.parentIndex = linkedParent.index;
        }
        VectorPath other = path.second;
        if (other != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(other);
            path.otherIndex = other.index;
            VectorPath linkedOther = path.second;
            kotlin.jvm.internal.Intrinsics.checkNotNull(linkedOther);
            link(linkedOther);
        }
        VectorPath owner = path.parent;
        if (owner != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(owner);
            path.ownerIndex = owner.index;
        }
        VectorPath linkedPath = path.linkedPath;
        if (linkedPath != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(linkedPath);
            path.linkedPathIndex = linkedPath.index;
        }
        VectorPath linkedFrom = path.linkedFrom;
        if (linkedFrom != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(linkedFrom);
            path.linkedFromIndex = linkedFrom.index;
        }
    }
}
