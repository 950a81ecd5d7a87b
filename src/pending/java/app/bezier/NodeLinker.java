package app.bezier;

public final class NodeLinker extends m.j.b.e implements m.j.a.b<VectorPath, m.e> {
    public static final NodeLinker INSTANCE = new NodeLinker();

    public NodeLinker() {
        super(1);
    }

    @Override // m.j.a.b
    public Object f(Object o) {
        link((VectorPath) o);
        return m.e.a;
    }

    /**
     * Stores each linked node's index in the matching index field. Parent and other chains are
     * followed recursively, so they must not form a cycle. Owner and the Y/Z links are not
     * followed.
     */
    public final void link(VectorPath path) {
        m.j.b.d_2.e(path, "path");
        VectorPath parent = path.parentNode;
        if (parent != null) {
            m.j.b.d_2.c(parent);
            link(parent);
            VectorPath linkedParent = path.parentNode;
            m.j.b.d_2.c(linkedParent);
            path.parentIndex = linkedParent.index;
        }
        VectorPath other = path.otherNode;
        if (other != null) {
            m.j.b.d_2.c(other);
            path.otherIndex = other.index;
            VectorPath linkedOther = path.otherNode;
            m.j.b.d_2.c(linkedOther);
            link(linkedOther);
        }
        VectorPath owner = path.ownerNode;
        if (owner != null) {
            m.j.b.d_2.c(owner);
            path.ownerIndex = owner.index;
        }
        VectorPath nodeY = path.linkNodeY;
        if (nodeY != null) {
            m.j.b.d_2.c(nodeY);
            path.linkIndexY = nodeY.index;
        }
        VectorPath nodeZ = path.linkNodeZ;
        if (nodeZ != null) {
            m.j.b.d_2.c(nodeZ);
            path.linkIndexZ = nodeZ.index;
        }
    }
}
