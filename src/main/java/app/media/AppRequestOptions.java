package app.media;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every override calls the same superclass method and casts the result back; the cast throws
 * ClassCastException if the superclass returns another type.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    public AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    public AppRequestOptions decode(Class<?> cls) {
        return (AppRequestOptions) super.decode(cls);
    }

    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    public AppRequestOptions error(int i) {
        return (AppRequestOptions) super.error(i);
    }

    public AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    public AppRequestOptions override(int i, int i2) {
        return (AppRequestOptions) super.override(i, i2);
    }

    public AppRequestOptions placeholder(int i) {
        return (AppRequestOptions) super.placeholder(i);
    }

    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public <Y> AppRequestOptions set(Option<Y> option, Y obj) {
        return (AppRequestOptions) super.set(option, obj);
    }

    public AppRequestOptions sizeMultiplier(float f) {
        return (AppRequestOptions) super.sizeMultiplier(f);
    }

    public AppRequestOptions skipMemoryCache(boolean z) {
        return (AppRequestOptions) super.skipMemoryCache(z);
    }

    public AppRequestOptions useAnimationPool(boolean z) {
        return (AppRequestOptions) super.useAnimationPool(z);
    }

    /**
     * Same as apply(), but typed as AppRequestOptions so callers need no cast.
     */
    public AppRequestOptions applyOptions(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    public AppRequestOptions signature(Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }
}
