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
 * Typed options. Each inherited setter is overridden to route through a named helper, so chained
 * calls keep the GlideOptions type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * Every override in this block only forwards to the matching helper further down. That helper
     * calls super and casts the result back to GlideOptions.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0D,to = 1.0D) float value) {
        // The 0 to 1 range is an annotation for lint. Nothing in this method rejects values
        // outside it.
        return applyFloat(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return applyBooleanA(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions useAnimationPool(boolean flag) {
        return applyBooleanB(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        return applyBooleanC(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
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
        return applyDrawableA(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions placeholder(@DrawableRes int resourceId) {
        return applyResourceIdA(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fallback(@Nullable Drawable drawable) {
        return applyDrawableB(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fallback(@DrawableRes int resourceId) {
        return applyResourceIdB(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions error(@Nullable Drawable drawable) {
        return applyDrawableC(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions error(@DrawableRes int resourceId) {
        return applyResourceIdC(resourceId);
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
        return applyBooleanD(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int width, int height) {
        return applySize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions override(int value) {
        return applyInt(value);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
        return applyOptionValue(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions signature(@NonNull Key key) {
        return applyOption(key);
    }

    /**
     * clone returns copyOptions.
     */
    @Override
    @CheckResult
    public GlideOptions clone() {
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return applyClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return applyCompressFormat(format);
    }

    /**
     * Only values from 0 to 100 are expected here. The bound is not enforced in this class.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideOptions encodeQuality(@IntRange(from = 0L,to = 100L) int value) {
        return applyIntB(value);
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
        return optionI();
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
        return applyIntC(value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCenterCrop() {
        return optionJ();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions centerCrop() {
        return optionK();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalFitCenter() {
        return optionL();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions fitCenter() {
        return optionM();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCenterInside() {
        return optionN();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions centerInside() {
        return optionO();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions optionalCircleCrop() {
        return optionP();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions circleCrop() {
        return optionQ();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return applyTransformation(transformation);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) {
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
        return applyClassTransformationOnly(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions dontTransform() {
        return optionR();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions dontAnimate() {
        return optionS();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    @Override
    @NonNull
    public GlideOptions lock() {
        return optionT();
    }

    @Override
    @NonNull
    public GlideOptions autoClone() {
        return optionU();
    }

    /**
     * Each of* factory starts from a new GlideOptions, so settings are never shared between the
     * instances they return.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofFloat(@FloatRange(from = 0.0D,to = 1.0D) float value) {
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
    public static GlideOptions ofDrawableA(@Nullable Drawable drawable) {
        return (new GlideOptions()).applyDrawableA(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofResourceIdA(@DrawableRes int resourceId) {
        return (new GlideOptions()).applyResourceIdA(resourceId);
    }

    /**
     * ofDrawableB goes through applyDrawableC, meaning super.error and not super.fallback, which
     * applyDrawableB uses.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofDrawableB(@Nullable Drawable drawable) {
        return (new GlideOptions()).applyDrawableC(drawable);
    }

    /**
     * ofResourceIdB goes through applyResourceIdC, meaning super.error and not super.fallback.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofResourceIdB(@DrawableRes int resourceId) {
        return (new GlideOptions()).applyResourceIdC(resourceId);
    }

    /**
     * ofBoolean applies only applyBooleanD. The boolean helpers A to C have no static factory.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofBoolean(boolean flag) {
        return (new GlideOptions()).applyBooleanD(flag);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofSize(int width, int height) {
        return (new GlideOptions()).applySize(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofInt(int value) {
        return (new GlideOptions()).applyInt(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofOption(@NonNull Key key) {
        return (new GlideOptions()).applyOption(key);
    }

    /**
     * These presets are built lazily on first use and then returned as the same instance on every
     * later call. Nothing here synchronizes that first build.
     */
    private static GlideOptions dontAnimateOptions;
    private static GlideOptions cachedB;
    private static GlideOptions cachedC;
    private static GlideOptions cachedD;
    private static GlideOptions cachedE;
    private static GlideOptions cachedF;

    @CheckResult
    @NonNull
    public static GlideOptions fitCenterTransform() {
        if (dontAnimateOptions == null) {
            // Order matters: optionM is applied first and optionU last, on a fresh instance.
            dontAnimateOptions = (new GlideOptions()).optionM().optionU();
        }

        return dontAnimateOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getCachedB() {
        if (cachedB == null) {
            // Same pattern as fitCenterTransform: one option method, then optionU.
            cachedB = (new GlideOptions()).optionO().optionU();
        }
        return cachedB;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getCachedC() {
        if (cachedC == null) {
            cachedC = (new GlideOptions()).optionK().optionU();
        }
        return cachedC;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getCachedD() {
        if (cachedD == null) {
            cachedD = (new GlideOptions()).optionQ().optionU();
        }
        return cachedD;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getCachedE() {
        if (cachedE == null) {
            cachedE = (new GlideOptions()).optionR().optionU();
        }
        return cachedE;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getCachedF() {
        if (cachedF == null) {
            cachedF = (new GlideOptions()).optionS().optionU();
        }
        return cachedF;
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofTransformation(@NonNull Transformation<Bitmap> transformation) {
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
        return (new GlideOptions()).applyLong(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        return (new GlideOptions()).applyDownsample(strategy);
    }

    /**
     * ofIntA uses applyIntC (super.timeout), and ofIntB uses applyIntB (super.encodeQuality). The letter suffixes do
     * not line up.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofIntA(@IntRange(from = 0L) int value) {
        return (new GlideOptions()).applyIntC(value);
    }

    /**
     * The 0 to 100 range is an annotation only.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofIntB(@IntRange(from = 0L,to = 100L) int value) {
        return (new GlideOptions()).applyIntB(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofCompressFormat(@NonNull Bitmap.CompressFormat format) {
        return (new GlideOptions()).applyCompressFormat(format);
    }

    /**
     * Each helper below returns whatever super returns, cast to GlideOptions. If super hands back
     * an object of any other class, the cast throws ClassCastException.
     */
    @NonNull
    @CheckResult
    public GlideOptions applyFloat(@FloatRange(from = 0.0D,to = 1.0D) float value) {
        return (GlideOptions) super.sizeMultiplier(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanA(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanB(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanC(boolean flag) {
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyEngine(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyPriority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDrawableA(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyResourceIdA(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDrawableB(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyResourceIdB(@DrawableRes int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDrawableC(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyResourceIdC(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTheme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanD(boolean flag) {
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
    public GlideOptions applyIntB(@IntRange(from = 0L,to = 100L) int value) {
        // This is the bounded int setter, 0 to 100. The unbounded int setter, override, goes through
        // applyInt.
        return (GlideOptions) super.encodeQuality(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyLong(@IntRange(from = 0L) long value) {
        return (GlideOptions) super.frame(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDecodeFormat(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @NonNull
    @CheckResult
    public GlideOptions optionI() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDownsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyIntC(@IntRange(from = 0L) int value) {
        return (GlideOptions) super.timeout(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions optionJ() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionK() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionL() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionM() {
        return (GlideOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionN() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionO() {
        return (GlideOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionP() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionQ() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTransformation(@NonNull Transformation<Bitmap> transformation) {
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
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public GlideOptions optionR() {
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionS() {
        return (GlideOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOptions(@NonNull BaseRequestOptions<?> options) {
        // This merges in another options object of any BaseRequestOptions subtype. The return
        // value is still cast to GlideOptions.
        return (GlideOptions) super.apply(options);
    }

    @NonNull
    public GlideOptions optionT() {
        return (GlideOptions) super.lock();
    }

    @NonNull
    public GlideOptions optionU() {
        return (GlideOptions) super.autoClone();
    }
}
