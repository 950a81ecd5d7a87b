package app.bezier;

public final class DepthCounter extends m.j.b.e implements m.j.a.b<VectorPath, m.e> {
    public final m.j.b.h counter;

    public DepthCounter(m.j.b.h counter) {
        super(1);
        this.counter = counter;
    }

    @Override // m.j.a.b
    public Object f(Object o) {
        assignIndex((VectorPath) o);
        return m.e.a;
    }

    /**
     * Numbers a node only after its parent and other nodes, so those get lower numbers, e.g.
     * parent 0 and child 1. A node reached twice is renumbered, and the later number wins.
     */
    public final void assignIndex(VectorPath path) {
        m.j.b.d_2.e(path, "path");
        VectorPath parent = path.parentNode;
        if (parent != null) {
            m.j.b.d_2.c(parent);
            assignIndex(parent);
        }
        VectorPath other = path.otherNode;
        if (other != null) {
            m.j.b.d_2.c(other);
            assignIndex(other);
        }
        m.j.b.h counter = this.counter;
        path.index = counter.e;
        counter.e++;
    }
}
