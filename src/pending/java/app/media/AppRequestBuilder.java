package app.media;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Overrides cast superclass results back to this type, so chained calls keep returning
 * AppRequestBuilder.
 */
public class AppRequestBuilder<TranscodeType> extends d.c.a.h<TranscodeType> implements Cloneable {
    public AppRequestBuilder(d.c.a.c glide, d.c.a.i requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    public d.c.a.h A_2(d.c.a.q.a options) {
        return (AppRequestBuilder) super.A_2(options);
    }

    public d.c.a.h G(Uri uri) {
        // Each source setter stores its argument in J and sets N, mutating and returning this same
        // builder.
        this.J = uri;
        this.N = true;
        return this;
    }

    public d.c.a.h H(File file) {
        this.J = file;
        this.N = true;
        return this;
    }

    public d.c.a.h I(Object obj) {
        this.J = obj;
        this.N = true;
        return this;
    }

    public d.c.a.h J(String str) {
        this.J = str;
        this.N = true;
        return this;
    }

    public d.c.a.h L(d.c.a.j_2 transition) {
        // Routed through withTransition, so a null argument fails the same way here.
        withTransition(transition);
        return this;
    }

    public AppRequestBuilder<TranscodeType> c_4() {
        return (AppRequestBuilder) super.c_4();
    }

    public AppRequestBuilder<TranscodeType> withPlaceholder(int resId) {
        return (AppRequestBuilder) super.g(resId);
    }

    public AppRequestBuilder<TranscodeType> withError(int resId) {
        return (AppRequestBuilder) super.p(resId);
    }

    public AppRequestBuilder<TranscodeType> t(d.c.a.m.m_2 transformation) {
        return (AppRequestBuilder) super.t(transformation);
    }

    public AppRequestBuilder<TranscodeType> withTransition(d.c.a.j_2<?, ? super TranscodeType> transitionOptions) {
        if (transitionOptions != null) {
            this.I = transitionOptions;
            this.M = false;
            return this;
        }
        throw new NullPointerException("Argument must not be null");
    }

    public d.c.a.q.a a(d.c.a.q.a options) {
        // Delegates to A_2 so both entry points share one implementation.
        return A_2(options);
    }

    public Object clone() {
        return c_4();
    }

    public d.c.a.q.a d(Class cls) {
        return (AppRequestBuilder) super.d(cls);
    }

    public d.c.a.q.a e(d.c.a.m.u.k_2 strategy) {
        return (AppRequestBuilder) super.e(strategy);
    }

    public d.c.a.q.a f(d.c.a.m.w.c.l_2 strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    public d.c.a.q.a g(int i) {
        return withPlaceholder(i);
    }

    public d.c.a.q.a k() {
        return (AppRequestBuilder) super.k();
    }

    public d.c.a.q.a l() {
        return (AppRequestBuilder) super.l();
    }

    public d.c.a.q.a m() {
        return (AppRequestBuilder) super.m();
    }

    public d.c.a.q.a o(int i, int i2) {
        return (AppRequestBuilder) super.o(i, i2);
    }

    public d.c.a.q.a p(int i) {
        return withError(i);
    }

    public d.c.a.q.a q(d.c.a.f priority) {
        return (AppRequestBuilder) super.q(priority);
    }

    public d.c.a.q.a s(d.c.a.m.n option, Object obj) {
        return (AppRequestBuilder) super.s(option, obj);
    }

    public d.c.a.q.a u(float f) {
        return (AppRequestBuilder) super.u(f);
    }

    public d.c.a.q.a v(boolean z) {
        return (AppRequestBuilder) super.v(z);
    }

    public d.c.a.q.a y(boolean z) {
        return (AppRequestBuilder) super.y(z);
    }

    public d.c.a.h z(d.c.a.q.d_2 listener) {
        // A null listener is ignored; the list is created on the first listener and duplicates are
        // appended again.
        if (listener != null) {
            if (this.K == null) {
                this.K = new ArrayList();
            }
            this.K.add(listener);
        }
        return this;
    }
}
