/*
 * Extends Glide's RequestBuilder so that every chained option call returns AppRequestBuilder
 * instead of the base type. Each override calls the matching base method and casts its result. The
 * casts work because the base methods hand back this builder or a copy of it, and a copy keeps the
 * runtime class. Placeholder, error and transition calls are routed through withPlaceholder,
 * withError and withTransition, so both spellings set the same option. AppRequestManager.as
 * creates these builders, so requests started from that manager keep this type along the whole
 * chain.
 */
package app.media;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * The type parameter is the resource the request finally yields, such as Bitmap or Drawable, fixed
 * by the class passed to the constructor.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    /**
     * Merges the other options into this builder through the base class and narrows the return
     * type so chaining keeps the subclass.
     */
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (AppRequestBuilder) super.apply(options);
    }

    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        // Each source setter stores its argument as the model, mutating and returning this same
        // builder.
        return (AppRequestBuilder) super.load(uri);
    }

    public AppRequestBuilder<TranscodeType> load(File file) {
        return (AppRequestBuilder) super.load(file);
    }

    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder) super.load(model);
    }

    public AppRequestBuilder<TranscodeType> load(String str) {
        return (AppRequestBuilder) super.load(str);
    }

    /**
     * Delegates to withTransition for the null check, then returns this builder rather than the
     * delegate's result.
     */
    public AppRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transition) {
        withTransition(transition);
        return this;
    }

    /**
     * The cast holds because Object.clone keeps the runtime class, so the copy is also an
     * AppRequestBuilder.
     */
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder) super.clone();
    }

    public AppRequestBuilder<TranscodeType> withPlaceholder(int resId) {
        return (AppRequestBuilder) super.placeholder(resId);
    }

    public AppRequestBuilder<TranscodeType> withError(int resId) {
        return (AppRequestBuilder) super.error(resId);
    }

    public AppRequestBuilder<TranscodeType> signature(Key signature) {
        return (AppRequestBuilder) super.signature(signature);
    }

    /**
     * Rejects a null transition with NullPointerException before the base builder sees it; the
     * base transition method stores a non-null one.
     */
    public AppRequestBuilder<TranscodeType> withTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        if (transitionOptions != null) {
            return (AppRequestBuilder) super.transition(transitionOptions);
        }
        throw new NullPointerException("Argument must not be null");
    }

    public AppRequestBuilder<TranscodeType> decode(Class<?> cls) {
        return (AppRequestBuilder) super.decode(cls);
    }

    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(strategy);
    }

    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.downsample(strategy);
    }

    /**
     * Overrides error(int) to go through withError, so both names set the same error drawable
     * resource.
     */
    public AppRequestBuilder<TranscodeType> error(int resourceId) {
        return withError(resourceId);
    }

    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    /**
     * Same routing as error: placeholder(int) goes through withPlaceholder.
     */
    public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return withPlaceholder(resourceId);
    }

    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    /**
     * Option and value share type Y, so a value of the wrong type fails at compile time.
     */
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }

    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (AppRequestBuilder) super.useAnimationPool(flag);
    }

    /**
     * Adds the listener alongside any already registered rather than replacing them.
     */
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder) super.addListener(listener);
    }
}
