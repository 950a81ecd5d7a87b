package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class AppRequestManager extends d.c.a.i {
    public AppRequestManager(d.c.a.c glide, d.c.a.n.h lifecycle, d.c.a.n.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public d.c.a.h i(Class cls) {
        // Every builder comes from here, so the casts to AppRequestBuilder below rely on it.
        return new AppRequestBuilder<>(this.e, this, cls, this.f_2);
    }

    public d.c.a.h j() {
        return (AppRequestBuilder) i(Bitmap.class).A_2(d.c.a.i.p);
    }

    public d.c.a.h k() {
        return (AppRequestBuilder) super.k();
    }

    public d.c.a.h m(Uri uri) {
        return k().G(uri);
    }

    public void p(d.c.a.q.e options) {
        // Non-AppRequestOptions are copied into a new AppRequestOptions, so stored options always
        // have that type.
        if (options instanceof AppRequestOptions) {
            super.p(options);
        } else {
            super.p(new AppRequestOptions().applyOptions(options));
        }
    }

    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppRequestBuilder) k().G(uri);
    }
}
