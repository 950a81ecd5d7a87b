/*
 * Replaces each path's references to other paths with the index numbers stored on the referenced
 * paths. Those index fields must already be assigned, for example by DepthCounter's numbering
 * pass. INSTANCE keeps no state of its own, so one shared object serves every call.
 */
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
     * Stores each linked node's index in the matching index field. The first and second chains
     * are followed recursively, so they must not form a cycle. The parent and the
     * linkedPath/linkedFrom links are not followed.
     */
    public final void link(VectorPath path) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
        VectorPath first = path.first;
        if (first != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            link(first);
            VectorPath linkedFirst = path.first;
            kotlin.jvm.internal.Intrinsics.checkNotNull(linkedFirst);
            // link writes only the *Index fields and never index, so recursing first does not
            // change the value read here.
            path.firstIndex = linkedFirst.index;
        }
        VectorPath second = path.second;
        if (second != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            // Reading second's index before recursing gives the same result as reading it after,
            // for the same reason.
            path.secondIndex = second.index;
            VectorPath linkedSecond = path.second;
            kotlin.jvm.internal.Intrinsics.checkNotNull(linkedSecond);
            link(linkedSecond);
        }
        // A null link leaves the matching index field as it was instead of resetting it.
        VectorPath parent = path.parent;
        if (parent != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(parent);
            path.parentIndex = parent.index;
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
