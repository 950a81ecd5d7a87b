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
     * Numbers a node only after its first and second nodes, so those get lower numbers, e.g.
     * first 0 and this node 1. A node reached twice is renumbered, and the later number wins.
     */
    public final void assignIndex(VectorPath path) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(path, "path");
        VectorPath first = path.first;
        if (first != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(first);
            assignIndex(first);
        }
        VectorPath second = path.second;
        if (second != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(second);
            assignIndex(second);
        }
        kotlin.jvm.internal.Ref.IntRef counter = this.counter;
        path.index = counter.element;
        counter.element++;
    }
}
