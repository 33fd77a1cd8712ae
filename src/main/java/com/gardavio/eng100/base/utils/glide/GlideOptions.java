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
    public BaseRequestOptions b(@FloatRange(from = 0.0D,to = 1.0D) float value) {
        // The 0 to 1 range is an annotation for lint. Nothing in this method rejects values
        // outside it.
        return applyFloat(value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(boolean flag) {
        return applyBooleanA(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions b(boolean flag) {
        return applyBooleanB(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions c(boolean flag) {
        return applyBooleanC(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull DiskCacheStrategy strategy) {
        return applyEngine(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull Priority priority) {
        return applyPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions c(@Nullable Drawable drawable) {
        return applyDrawableA(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@DrawableRes int resourceId) {
        return applyResourceIdA(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions d(@Nullable Drawable drawable) {
        return applyDrawableB(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions b(@DrawableRes int resourceId) {
        return applyResourceIdB(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions e(@Nullable Drawable drawable) {
        return applyDrawableC(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions c(@DrawableRes int resourceId) {
        return applyResourceIdC(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@Nullable Resources.Theme theme) {
        return applyTheme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions d(boolean flag) {
        return applyBooleanD(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions e(int width, int height) {
        return applySize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions d(int value) {
        return applyInt(value);
    }

    @Override
    @CheckResult
    @NonNull
    public <T> BaseRequestOptions a(@NonNull Option<T> option, @NonNull T value) {
        return applyOptionValue(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull Key key) {
        return applyOption(key);
    }

    /**
     * clone and e both return copyOptions. Although clone declares CloneNotSupportedException,
     * nothing on this path throws it.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    @CheckResult
    public BaseRequestOptions e() {
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull Class<?> resourceClass) {
        return applyClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull Bitmap.CompressFormat format) {
        return applyCompressFormat(format);
    }

    /**
     * Only values from 0 to 100 are expected here. The bound is not enforced in this class.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions e(@IntRange(from = 0L,to = 100L) int value) {
        return applyIntB(value);
    }

    /**
     * This long overload and the DecodeFormat overload both go through a, so the argument type
     * selects the helper.
     */
    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@IntRange(from = 0L) long value) {
        return applyLong(value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull DecodeFormat format) {
        return applyDecodeFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions i() {
        return optionI();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull DownsampleStrategy strategy) {
        return applyDownsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions f(@IntRange(from = 0L) int value) {
        return applyIntC(value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions j() {
        return optionJ();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions k() {
        return optionK();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions l() {
        return optionL();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions m() {
        return optionM();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions n() {
        return optionN();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions o() {
        return optionO();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions p() {
        return optionP();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions q() {
        return optionQ();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return applyTransformation(transformation);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@NonNull Transformation<Bitmap>... transformations) {
        return applyTransformations(transformations);
    }

    /**
     * Deprecated varargs form kept beside a. It forwards to super.b, not to super.a.
     */
    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final BaseRequestOptions b(@NonNull Transformation<Bitmap>... transformations) {
        return applyTransformationsDeprecated(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions b(@NonNull Transformation<Bitmap> transformation) {
        return applyTransformationOnly(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> BaseRequestOptions a(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return applyClassTransformation(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> BaseRequestOptions b(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return applyClassTransformationOnly(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions r() {
        return optionR();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions s() {
        return optionS();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions b(@NonNull BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    @Override
    @NonNull
    public BaseRequestOptions t() {
        return optionT();
    }

    @Override
    @NonNull
    public BaseRequestOptions u() {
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
     * ofDrawableB goes through applyDrawableC, meaning super.e and not super.d, which
     * applyDrawableB uses.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofDrawableB(@Nullable Drawable drawable) {
        return (new GlideOptions()).applyDrawableC(drawable);
    }

    /**
     * ofResourceIdB goes through applyResourceIdC, meaning super.c and not super.b.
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
    public static GlideOptions dontAnimate() {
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
            // Same pattern as dontAnimate: one option method, then optionU.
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
     * ofIntA uses applyIntC (super.f), and ofIntB uses applyIntB (super.e). The letter suffixes do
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
        return (GlideOptions) super.b(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanA(boolean flag) {
        return (GlideOptions) super.a(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanB(boolean flag) {
        return (GlideOptions) super.b(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanC(boolean flag) {
        return (GlideOptions) super.c(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyEngine(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyPriority(@NonNull Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDrawableA(@Nullable Drawable drawable) {
        return (GlideOptions) super.c(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyResourceIdA(@DrawableRes int resourceId) {
        return (GlideOptions) super.a(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDrawableB(@Nullable Drawable drawable) {
        return (GlideOptions) super.d(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyResourceIdB(@DrawableRes int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDrawableC(@Nullable Drawable drawable) {
        return (GlideOptions) super.e(drawable);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyResourceIdC(@DrawableRes int resourceId) {
        return (GlideOptions) super.c(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTheme(@Nullable Resources.Theme theme) {
        return (GlideOptions) super.a(theme);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyBooleanD(boolean flag) {
        return (GlideOptions) super.d(flag);
    }

    @NonNull
    @CheckResult
    public GlideOptions applySize(int width, int height) {
        return (GlideOptions) super.e(width, height);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyInt(int value) {
        return (GlideOptions) super.d(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOption(@NonNull Key key) {
        return (GlideOptions) super.a(key);
    }

    @CheckResult
    public GlideOptions copyOptions() {
        return (GlideOptions) super.e();
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions applyOptionValue(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.a(option, value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyClass(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.a(resourceClass);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyCompressFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.a(format);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyIntB(@IntRange(from = 0L,to = 100L) int value) {
        // This is the bounded int setter, 0 to 100. The unbounded int setter, d, goes through
        // applyInt.
        return (GlideOptions) super.e(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyLong(@IntRange(from = 0L) long value) {
        return (GlideOptions) super.a(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDecodeFormat(@NonNull DecodeFormat format) {
        return (GlideOptions) super.a(format);
    }

    @NonNull
    @CheckResult
    public GlideOptions optionI() {
        return (GlideOptions) super.i();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyDownsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyIntC(@IntRange(from = 0L) int value) {
        return (GlideOptions) super.f(value);
    }

    @NonNull
    @CheckResult
    public GlideOptions optionJ() {
        return (GlideOptions) super.j();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionK() {
        return (GlideOptions) super.k();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionL() {
        return (GlideOptions) super.l();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionM() {
        return (GlideOptions) super.m();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionN() {
        return (GlideOptions) super.n();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionO() {
        return (GlideOptions) super.o();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionP() {
        return (GlideOptions) super.p();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionQ() {
        return (GlideOptions) super.q();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @NonNull
    @SafeVarargs
    @CheckResult
    public final GlideOptions applyTransformations(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.a(transformations);
    }

    @Deprecated
    @NonNull
    @SafeVarargs
    @CheckResult
    public final GlideOptions applyTransformationsDeprecated(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.b(transformations);
    }

    @NonNull
    @CheckResult
    public GlideOptions applyTransformationOnly(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.b(transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions applyClassTransformation(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.a(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideOptions applyClassTransformationOnly(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (GlideOptions) super.b(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public GlideOptions optionR() {
        return (GlideOptions) super.r();
    }

    @NonNull
    @CheckResult
    public GlideOptions optionS() {
        return (GlideOptions) super.s();
    }

    @NonNull
    @CheckResult
    public GlideOptions applyOptions(@NonNull BaseRequestOptions<?> options) {
        // This merges in another options object of any BaseRequestOptions subtype. The return
        // value is still cast to GlideOptions.
        return (GlideOptions) super.b(options);
    }

    @NonNull
    public GlideOptions optionT() {
        return (GlideOptions) super.t();
    }

    @NonNull
    public GlideOptions optionU() {
        return (GlideOptions) super.u();
    }
}
