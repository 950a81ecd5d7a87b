package app.bezier;

public final class DepthCounter extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<VectorPath, kotlin.Unit> {
    public final kotlin.jvm.internal.Ref.IntRef counter;

    public DepthCounter(kotlin.jvm.internal.Ref.IntRef counter) {
        super(1);
        this.counter = counter;
    }

    @Override // Function1
    public kotlin.Unit invoke(VectorPath path) {
        assignIndex(path);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Numbers a node only after its parent and other nodes, so those get lower numbers, e.g.
     * parent 0 and child 1. A node reached twice is renumbered, and the later number wins.
     */
    public final void assignIndex(VectorPath path) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
        VectorPath parent = path.first;
        if (parent != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(parent);
            assignIndex(parent);
        }
        VectorPath other = path.second;
        if (other != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(other);
            assignIndex(other);
        }
        kotlin.jvm.internal.Ref.IntRef counter = this.counter;
        path.index = counter.element;
        counter.element++;
    }
}
