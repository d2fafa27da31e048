package com.dallalor.core.glide

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dallalor.core.CoreConfig
import com.dallalor.core.R
import com.dallalor.core.data.CoreConstants

/**
 * Image loading through Glide. Web images are requested with the app's Referer header (the image
 * host only serves that referer); local paths and resources load as they are.
 */
object ImgLoader {

    /**
     * The model Glide loads for url: a GlideUrl with the Referer header for http(s) addresses,
     * the text itself for a local path, null for an empty url.
     */
    @JvmStatic
    fun createGlideUrl(url: String?): Any? {
        if (url.isNullOrEmpty()) return null
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return GlideUrl(url, LazyHeaders.Builder().addHeader("Referer", CoreConstants.OSS_REFERER).build())
        }
        return url
    }

    private fun usable(context: Context?, imageView: ImageView?): Boolean {
        if (context == null || imageView == null) return false
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return false
        return true
    }

    @JvmStatic
    fun display(context: Context?, url: String?, imageView: ImageView?) {
        displayWithPlaceholder(context, url, imageView, R.drawable.default_square_img)
    }

    @JvmStatic
    fun display(context: Context?, resId: Int, imageView: ImageView?) {
        if (!usable(context, imageView)) return
        Glide.with(context!!).load(resId).into(imageView!!)
    }

    /** A user's or teacher's portrait, with the default head while it loads or when missing. */
    @JvmStatic
    fun displayHead(context: Context?, url: String?, imageView: ImageView?) {
        displayWithPlaceholder(context, url, imageView, R.drawable.head_default)
    }

    /** placeholder 0 shows nothing while loading. */
    @JvmStatic
    fun displayWithPlaceholder(context: Context?, url: String?, imageView: ImageView?, placeholder: Int) {
        if (!usable(context, imageView)) return
        var request = Glide.with(context!!).load(createGlideUrl(url))
        if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
        request.into(imageView!!)
    }

    /**
     * Loads the image and lets the view take the image's aspect ratio (adjustViewBounds).
     */
    @JvmStatic
    fun displayAdjustBounds(context: Context?, url: String?, imageView: ImageView?, placeholder: Int) {
        if (!usable(context, imageView)) return
        imageView!!.adjustViewBounds = true
        var request = Glide.with(context!!).load(createGlideUrl(url))
        if (placeholder != 0) request = request.placeholder(placeholder).error(placeholder)
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                imageView.requestLayout()
                return false
            }
        }).into(imageView)
    }

    /** An animated GIF from the resources. */
    @JvmStatic
    fun displayGif(context: Context?, resId: Int, imageView: ImageView?) {
        if (!usable(context, imageView)) return
        Glide.with(context!!).asGif().load(resId).into(imageView!!)
    }

    /** Fetches the image into Glide's cache so a later display shows it at once. */
    @JvmStatic
    fun preload(url: String?) {
        val app = CoreConfig.getInstance().application ?: return
        if (url.isNullOrEmpty()) return
        Glide.with(app).load(createGlideUrl(url)).preload()
    }
}
