/*
 * A Glide RequestOptions subclass whose setters all return GlideOptions, so chained calls keep the
 * narrower type. Each public override forwards to an applyX method, and each applyX calls the
 * RequestOptions method through super and casts the result back to GlideOptions. The cast holds
 * because RequestOptions hands back this instance or a clone of it, and cloning keeps the runtime
 * class. Static ofX factories start from a new instance and apply one setting, while six static
 * accessors build once and then reuse an auto-cloning instance each.
 */
package com.gardavio.eng100.base.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The applyX methods must call super, never the public method on this; the override forwards to
 * applyX, so a call through this would recurse until the stack overflows.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    @CheckResult
    @NonNull
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0D,to = 1.0D) float value) {
        // Scales the target size by value; for example 0.5 on a 200 by 100 target requests a 100
        // by 50 image.
        return applyFloat(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return applyUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions useAnimationPool(boolean flag) {
        return applyAnimationPool(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        // With flag true the load is served only from the memory or disk caches and fails rather
        // than fetching the source.
        return applyOnlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // diskCacheStrategy forwards to applyEngine; the applyX names do not always match the
        // setter they wrap, so follow the call rather than the name.
        return applyEngine(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions priority(@NonNull Priority priority) {
        return applyPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return applyPlaceholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions placeholder(@DrawableRes int resourceId) {
        // A placeholder given by resource id and one given by drawable are two forms of one
        // setting; in RequestOptions the later call clears the other form.
        return applyPlaceholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fallback(@Nullable Drawable drawable) {
        // The fallback is shown when the model to load is null, while error covers a load that
        // fails.
        return applyFallback(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fallback(@DrawableRes int resourceId) {
        return applyFallback(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions error(@Nullable Drawable drawable) {
        return applyError(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions error(@DrawableRes int resourceId) {
        return applyError(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        return applyTheme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions skipMemoryCache(boolean flag) {
        return applySkipMemoryCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int width, int height) {
        // Fixes the decode size at width by height instead of the target's measured size.
        return applySize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int value) {
        // A single value goes through applyInt and serves as both width and height, so
        // override(300) equals override(300, 300).
        return applyInt(value);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        // Stores one typed decoder or encoder option; value must be non-null and of the option's
        // type T.
        return applyOptionValue(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions signature(@NonNull Key key) {
        // signature goes through applyOption; the key becomes part of the cache key, so a changed
        // key forces a fresh load of the same model.
        return applyOption(key);
    }

    /**
     * clone returns copyOptions.
     */
    @Override
    @CheckResult
    public GlideOptions clone() {
        // Object.clone keeps the runtime class, which is why copyOptions can cast the copy to
        // GlideOptions.
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        // decode goes through applyClass and limits decoding to resources of resourceClass.
        return applyClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return applyCompressFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions encodeQuality(@IntRange(from = 0L,to = 100L) int value) {
        // Quality affects only lossy formats such as JPEG; Bitmap compression ignores it for PNG.
        return applyEncodeQuality(value);
    }

    /**
     * This long overload (frame) and the DecodeFormat overload (format) go through applyLong and
     * applyDecodeFormat.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions frame(@IntRange(from = 0L) long value) {
        return applyLong(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions format(@NonNull DecodeFormat format) {
        return applyDecodeFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions disallowHardwareConfig() {
        return applyDisallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return applyDownsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions timeout(@IntRange(from = 0L) int value) {
        // The value is the read and write timeout, in milliseconds, for HTTP loads.
        return applyTimeout(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCenterCrop() {
        // The optional variants apply their transformation only to resource types it supports and
        // skip the rest, while centerCrop and the other required variants make a load of an
        // unsupported type fail.
        return applyOptionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions centerCrop() {
        return applyCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalFitCenter() {
        return applyOptionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fitCenter() {
        return applyFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCenterInside() {
        return applyOptionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions centerInside() {
        return applyCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCircleCrop() {
        return applyOptionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions circleCrop() {
        return applyCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        // Transformations are kept one per resource class, so this replaces any bitmap
        // transformation set earlier on this instance.
        return applyTransformation(transformation);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // Java allows @SafeVarargs only on final, static or private methods and on constructors,
        // which is why both varargs setters are final.
        return applyTransformations(transformations);
    }

    /**
     * Deprecated varargs form kept beside transform. It forwards to super.transforms, not to super.transform.
     */
    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return applyTransformationsDeprecated(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        // optionalTransform forwards to applyTransformationOnly, which calls
        // super.optionalTransform, so the transformation set here is the optional kind.
        return applyTransformationOnly(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return applyClassTransformation(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // This overload forwards to applyClassTransformationOnly, which calls super.transform and
        // sets a required transformation; the class-taking optionalTransform above goes to
        // applyClassTransformation instead.
        return applyClassTransformationOnly(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions dontTransform() {
        // Clears transformations set so far; a later transformation setter enables them again, so
        // call order decides the outcome.
        return applyDontTransform();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions dontAnimate() {
        return applyDontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies the fields that options explicitly sets onto this instance; fields it leaves
        // unset keep their current values here.
        return applyOptions(options);
    }

    @Override
    @NonNull
    public GlideOptions lock() {
        // After lock, a modifying call throws IllegalStateException unless auto-clone is on. lock
        // changes this instance itself, which is why its result may be ignored.
        return applyLock();
    }

    @Override
    @NonNull
    public GlideOptions autoClone() {
        // Locks this instance and makes each later modifying call work on a clone and return it,
        // leaving this instance unchanged, so callers must keep the returned object.
        return applyAutoClone();
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofFloat(@FloatRange(from = 0.0D,to = 1.0D) float value) {
        // Each ofX factory builds a new instance per call, so its result can be changed freely;
        // ofFloat sets sizeMultiplier.
        return (new GlideOptions()).applyFloat(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofEngine(@NonNull DiskCacheStrategy strategy) {
        return (new GlideOptions()).applyEngine(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPriority(@NonNull Priority priority) {
        return (new GlideOptions()).applyPriority(priority);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPlaceholder(@Nullable Drawable drawable) {
        return (new GlideOptions()).applyPlaceholder(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPlaceholder(@DrawableRes int resourceId) {
        return (new GlideOptions()).applyPlaceholder(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofError(@Nullable Drawable drawable) {
        return (new GlideOptions()).applyError(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofError(@DrawableRes int resourceId) {
        return (new GlideOptions()).applyError(resourceId);
    }

    /**
     * ofBoolean applies only applySkipMemoryCache. The other boolean helpers have no static factory.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofBoolean(boolean flag) {
        return (new GlideOptions()).applySkipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofSize(int width, int height) {
        return (new GlideOptions()).applySize(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofInt(int value) {
        // ofInt sets the override size, with value as both width and height.
        return (new GlideOptions()).applyInt(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofOption(@NonNull Key key) {
        // ofOption sets the signature key.
        return (new GlideOptions()).applyOption(key);
    }

    /**
     * Shared instances for the six accessors below. Each is made on first call and kept
     * afterwards, and because each is auto-cloning, a caller that chains more settings gets a copy
     * while the shared one stays unchanged.
     */
    private static GlideOptions fitCenterOptions;
    private static GlideOptions centerInsideOptions;
    private static GlideOptions centerCropOptions;
    private static GlideOptions circleCropOptions;
    private static GlideOptions noTransformationOptions;
    private static GlideOptions noAnimationOptions;

    @CheckResult
    @NonNull
    public static GlideOptions fitCenterTransform() {
        // A null field means the instance is not built yet; the first call builds and stores it.
        if (fitCenterOptions == null) {
            // Order matters: applyFitCenter is applied first and applyAutoClone last, on a fresh instance.
            fitCenterOptions = (new GlideOptions()).applyFitCenter().applyAutoClone();
        }

        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions centerInsideTransform() {
        if (centerInsideOptions == null) {
            // Same pattern as fitCenterTransform: one option method, then applyAutoClone.
            centerInsideOptions = (new GlideOptions()).applyCenterInside().applyAutoClone();
        }
        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions centerCropTransform() {
        if (centerCropOptions == null) {
            // Built once, like the accessors above, with centerCrop as its one setting.
            centerCropOptions = (new GlideOptions()).applyCenterCrop().applyAutoClone();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions circleCropTransform() {
        if (circleCropOptions == null) {
            // Built once with circleCrop, which crops the image to a circle.
            circleCropOptions = (new GlideOptions()).applyCircleCrop().applyAutoClone();
        }
        return circleCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions noTransformation() {
        if (noTransformationOptions == null) {
            // Built once with dontTransform, so a load using it gets no transformation unless one
            // is chained on, which then works on a clone.
            noTransformationOptions = (new GlideOptions()).applyDontTransform().applyAutoClone();
        }
        return noTransformationOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions noAnimation() {
        if (noAnimationOptions == null) {
            // Built once with dontAnimate, so loads using it show the result without a transition.
            noAnimationOptions = (new GlideOptions()).applyDontAnimate().applyAutoClone();
        }
        return noAnimationOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofTransformation(@NonNull Transformation<Bitmap> transformation) {
        // Makes the transformation required, like the single-argument transform.
        return (new GlideOptions()).applyTransformation(transformation);
    }

    @CheckResult
    @NonNull
    public static <T> GlideOptions ofOptionValue(@NonNull Option<T> option, @NonNull T value) {
        return (new GlideOptions()).applyOptionValue(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofClass(@NonNull  Class<?> resourceClass) {
        return (new GlideOptions()).applyClass(resourceClass);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofDecodeFormat(@NonNull DecodeFormat format) {
        return (new GlideOptions()).applyDecodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofLong(@IntRange(from = 0L) long value) {
        // ofLong sets the video frame time through frame.
        return (new GlideOptions()).applyLong(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        return (new GlideOptions()).applyDownsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofTimeout(@IntRange(from = 0L) int value) {
        return (new GlideOptions()).applyTimeout(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofEncodeQuality(@IntRange(from = 0L,to = 100L) int value) {
        return (new GlideOptions()).applyEncodeQuality(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofCompressFormat(@NonNull Bitmap.CompressFormat format) {
        return (new GlideOptions()).applyCompressFormat(format);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyFloat(@FloatRange(from = 0.0D,to = 1.0D) float value) {
        // value must lie between 0 and 1; RequestOptions rejects values outside that range with
        // IllegalArgumentException.
        return (GlideOptions) super.sizeMultiplier(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOnlyRetrieveFromCache(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyEngine(@NonNull DiskCacheStrategy strategy) {
        // Sets the disk cache strategy, which decides whether source data, decoded resources, both
        // or neither are written to disk.
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyPriority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyPlaceholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyPlaceholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyFallback(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyFallback(@DrawableRes int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyError(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyError(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTheme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    public GlideOptions applySkipMemoryCache(boolean flag) {
        // With flag true the result is neither read from nor written to the memory cache; disk
        // caching is unaffected.
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applySize(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyInt(int value) {
        return (GlideOptions) super.override(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOption(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @CheckResult
    public GlideOptions copyOptions() {
        // Body of clone. The copy gets its own option and transformation maps and starts unlocked,
        // so later changes to one instance do not reach the other.
        return (GlideOptions) super.clone();
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions applyOptionValue(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyClass(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyCompressFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyEncodeQuality(@IntRange(from = 0L,to = 100L) int value) {
        // This is the bounded int setter, 0 to 100. The unbounded int setter, override, goes through
        // applyInt.
        return (GlideOptions) super.encodeQuality(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyLong(@IntRange(from = 0L) long value) {
        // Reached from frame and ofLong; the value is the video frame time and must be zero or
        // more.
        return (GlideOptions) super.frame(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDecodeFormat(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDisallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDownsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTimeout(@IntRange(from = 0L) int value) {
        return (GlideOptions) super.timeout(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOptionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyCenterCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOptionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyFitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOptionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyCenterInside() {
        return (GlideOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOptionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyCircleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTransformation(@NonNull Transformation<Bitmap> transformation) {
        // Single-argument required form, reached from transform and ofTransformation; a load whose
        // type the transformation cannot handle fails instead of skipping it.
        return (GlideOptions) super.transform(transformation);
    }

    @NonNull
    @SafeVarargs
    @CheckResult
    public final GlideOptions applyTransformations(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transform(transformations);
    }

    @Deprecated
    @NonNull
    @SafeVarargs
    @CheckResult
    public final GlideOptions applyTransformationsDeprecated(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTransformationOnly(@NonNull Transformation<Bitmap> transformation) {
        // Optional form: bitmap-based resources get the transformation, and other resource types
        // are left as they are.
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions applyClassTransformation(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions applyClassTransformationOnly(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // Required form for one resource class, so a load of a type without a matching
        // transformation fails.
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDontTransform() {
        // Also used by noTransformation to build its shared instance.
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOptions(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }

    @NonNull
    public GlideOptions applyLock() {
        return (GlideOptions) super.lock();
    }

    @NonNull
    public GlideOptions applyAutoClone() {
        return (GlideOptions) super.autoClone();
    }
}
