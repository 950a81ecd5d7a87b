package app.media;

/**
 * Every override calls the same superclass method and casts the result back; the cast throws
 * ClassCastException if the superclass returns another type.
 */
public final class AppRequestOptions extends d.c.a.q.e implements Cloneable {
    public d.c.a.q.a a(d.c.a.q.a options) {
        return (AppRequestOptions) super.a(options);
    }

    public d.c.a.q.a b() {
        return (AppRequestOptions) super.b();
    }

    public d.c.a.q.a c_4() {
        return (AppRequestOptions) super.c_4();
    }

    public Object clone() {
        // Goes through c_4(), so clone() and c_4() always produce the same copy.
        return (AppRequestOptions) super.c_4();
    }

    public d.c.a.q.a d(Class cls) {
        return (AppRequestOptions) super.d(cls);
    }

    public d.c.a.q.a e(d.c.a.m.u.k_2 strategy) {
        return (AppRequestOptions) super.e(strategy);
    }

    public d.c.a.q.a f(d.c.a.m.w.c.l_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    public d.c.a.q.a g(int i) {
        return (AppRequestOptions) super.g(i);
    }

    public d.c.a.q.a j() {
        // Unlike the others, sets x directly and returns this without calling the superclass.
        this.x = true;
        return this;
    }

    public d.c.a.q.a k() {
        return (AppRequestOptions) super.k();
    }

    public d.c.a.q.a l() {
        return (AppRequestOptions) super.l();
    }

    public d.c.a.q.a m() {
        return (AppRequestOptions) super.m();
    }

    public d.c.a.q.a o(int i, int i2) {
        return (AppRequestOptions) super.o(i, i2);
    }

    public d.c.a.q.a p(int i) {
        return (AppRequestOptions) super.p(i);
    }

    public d.c.a.q.a q(d.c.a.f priority) {
        return (AppRequestOptions) super.q(priority);
    }

    public d.c.a.q.a s(d.c.a.m.n option, Object obj) {
        return (AppRequestOptions) super.s(option, obj);
    }

    public d.c.a.q.a u(float f) {
        return (AppRequestOptions) super.u(f);
    }

    public d.c.a.q.a v(boolean z) {
        return (AppRequestOptions) super.v(z);
    }

    public d.c.a.q.a y(boolean z) {
        return (AppRequestOptions) super.y(z);
    }

    /**
     * Same as a(), but typed as AppRequestOptions so callers need no cast.
     */
    public AppRequestOptions applyOptions(d.c.a.q.a<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    public d.c.a.q.a t(d.c.a.m.m_2 transformation) {
        return (AppRequestOptions) super.t(transformation);
    }
}
