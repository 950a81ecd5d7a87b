/*
 * Glide RequestManager subclass that hands out AppRequestBuilder instances and keeps its default
 * request options as AppRequestOptions. Its as() override builds every typed builder. The casts in
 * asBitmap, asDrawable and load rely on the base versions building their builder through that
 * override.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> cls) {
        return new AppRequestBuilder<>(this.glide, this, cls, this.context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    /**
     * Options of another class are copied into a fresh AppRequestOptions before being stored, so
     * the stored defaults always have the subclass type.
     */
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(options));
        }
    }

    /**
     * Equivalent to load(Uri): a Drawable builder with the URI as its model.
     */
    public AppRequestBuilder<Drawable> loadUri(Uri uri) {
        return (AppRequestBuilder) asDrawable().load(uri);
    }
}
