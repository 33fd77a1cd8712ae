/*
 * Extends Glide's RequestManager so the request builders it hands out are GlideRequest instances
 * and its stored default options are GlideOptions. The overridden public methods forward to named
 * helpers that call the superclass version and cast the result to GlideRequest or GlideRequests.
 * asType is the one helper that builds a GlideRequest directly. The casts rely on the superclass
 * creating its builders through as(), which is overridden here to reach asType. setRequestOptions
 * converts plain RequestOptions on the way in.
 */
package com.gardavio.eng100.base.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
    @Override
    @NonNull
    public RequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        return addDefaultListener(requestListener);
    }

    /**
     * Every typed builder is meant to start here; keep it returning a GlideRequest or the casts in
     * the helpers below fail at runtime.
     */
    @Override
    @CheckResult
    @NonNull
    public <ResourceType> RequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    /**
     * Like the other load overloads, forwards to a typed helper; callers holding a GlideRequests
     * can call the helper directly to get a GlideRequest without casting.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable byte[] model) {
        return loadBytes(model);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Object object) {
        return loadAny(object);
    }

    /**
     * Forwards to downloadOnlyFor, which calls the superclass download, so this override does not
     * call itself again.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<File> download(@Nullable Object model) {
        return downloadOnlyFor(model);
    }

    /**
     * Goes through addDefaultRequestOptions, which calls the superclass setDefaultRequestOptions;
     * that in turn stores the options through the setRequestOptions override at the end of the
     * class.
     */
    @Override
    @NonNull
    public RequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        return addDefaultRequestOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable File file) {
        return loadFile(file);
    }

    /**
     * One Integer carries either a drawable or a raw resource id, as the two annotations allow.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    @Deprecated
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable URL url) {
        return loadUrl(url);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Bitmap> asBitmap() {
        return asBitmapRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<GifDrawable> asGif() {
        return asGifRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> asDrawable() {
        return asDrawableRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<File> downloadOnly() {
        return downloadOnlyRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<File> asFile() {
        return asFileRequest();
    }

    /**
     * Calls super.download rather than the download override, avoiding a loop back into this
     * method.
     */
    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnlyFor(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Passes this manager as the owner, together with its glide and context fields, and the
        // requested resource class.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    /**
     * Synchronized and returns this manager retyped as GlideRequests, so option calls can be
     * chained.
     */
    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    /**
     * Calls the superclass setDefaultRequestOptions, not applyDefaultRequestOptions; it is the
     * path the setDefaultRequestOptions override takes.
     */
    @NonNull
    public synchronized GlideRequests addDefaultRequestOptions(@NonNull RequestOptions options) {
        return (GlideRequests) super.setDefaultRequestOptions(options);
    }

    @NonNull
    public GlideRequests addDefaultListener(RequestListener<Object> listener) {
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    /**
     * Typed views of the superclass as-builders; each cast holds only because those builders are
     * created through the as() override.
     */
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmapRequest() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGifRequest() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawableRequest() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * Deprecated like the load(URL) override that calls it.
     */
    @CheckResult
    @Deprecated
    public GlideRequest<Drawable> loadUrl(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadBytes(@Nullable byte[] bytes) {
        return (GlideRequest<Drawable>) super.load(bytes);
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> loadAny(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> downloadOnlyRequest() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @CheckResult
    @NonNull
    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
