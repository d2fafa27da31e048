/*
 * Serves PictureSelector's image loading through Glide, with every URL wrapped by
 * ImgLoader.createGlideUrl. Album covers and grid cells are scaled to fixed squares,
 * center-cropped and given the square placeholder. Each method first checks the context with
 * usable, so an activity that is finishing or destroyed gets no load, pause or resume. One shared
 * instance comes from createGlideEngine.
 */
package com.dallalor.core.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallalor.core.R;
import com.dallalor.core.glide.ImgLoader;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * PictureSelector's image engine, loading the gallery's images through Glide.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    /**
     * The engine is created on the first call and reused after that; the private constructor
     * leaves this as the only way to get one.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    private GlideEngine() {
    }

    private static boolean usable(Context context) {
        // Glide refuses to start loads for a destroyed activity, so such contexts are turned away.
        // A non-activity context, such as the application, passes whenever it is not null.
        return context != null && !(context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()));
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!usable(context)) return;
        Glide.with(context).load(ImgLoader.createGlideUrl(url)).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!usable(context)) return;
        // override sizes the decoded image to maxWidth by maxHeight instead of to the view's
        // measured size.
        Glide.with(context).load(ImgLoader.createGlideUrl(url)).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!usable(context)) return;
        // asBitmap decodes a single frame, so an animated cover shows as a still picture.
        Glide.with(context).asBitmap().load(ImgLoader.createGlideUrl(url)).override(180, 180)
                .centerCrop().placeholder(R.drawable.default_square_img).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!usable(context)) return;
        Glide.with(context).load(ImgLoader.createGlideUrl(url)).override(200, 200)
                .centerCrop().placeholder(R.drawable.default_square_img).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!usable(context)) return;
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!usable(context)) return;
        Glide.with(context).resumeRequests();
    }
}
