/*
 * Glide RequestOptions subclass whose setters return AppRequestOptions, so option chains keep the
 * subclass type without casts at the call site. Every override calls the base method and casts its
 * result. This relies on the base returning this object or a clone, and a clone keeps the runtime
 * class. AppRequestManager converts foreign options into this type through applyOptions.
 */
package app.media;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Merges the other options into this one through the base class and narrows the return type.
     */
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    /**
     * autoClone and lock keep the base class behaviour unchanged; they only narrow the declared
     * return type.
     */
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

    public AppRequestOptions error(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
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

    /**
     * Width and height are target pixel sizes passed straight to the base override.
     */
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    public AppRequestOptions placeholder(int resourceId) {
        return (AppRequestOptions) super.placeholder(resourceId);
    }

    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * The shared type parameter Y ties the value's type to the option at compile time.
     */
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    public AppRequestOptions useAnimationPool(boolean flag) {
        return (AppRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * Same as apply(), but typed as AppRequestOptions so callers need no cast.
     */
    public AppRequestOptions applyOptions(BaseRequestOptions<?> options) {
        // Used by AppRequestManager.setRequestOptions, on a fresh instance, to turn plain
        // RequestOptions into this type.
        return (AppRequestOptions) super.apply(options);
    }

    public AppRequestOptions signature(Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }
}
