/*
 * Wraps Glide 4 loads into an ImageView. Each method builds a request from the given context and
 * can apply RequestOptions for a placeholder, an error image, fit-centre scaling or skipping the
 * memory cache before targeting the view. The colour overload turns its two ints into
 * ColorDrawables and delegates to the Drawable overload. px2dip converts pixels to dp using the
 * display density.
 */
package com.ixvalin.comlibrary.utils

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Glide 4 图片加载. context 或 ImageView 为 null 时不加载.
 */
object GlideUtils {

    fun loadImage(context: Context?, url: String?, iv: ImageView?) {
        if (context == null || iv == null) return
        Glide.with(context).load(url).into(iv)
    }

    fun loadImage(context: Context?, drawable: Drawable?, iv: ImageView?) {
        if (context == null || iv == null) return
        Glide.with(context).load(drawable).into(iv)
    }

    fun loadPlaceImage(context: Context?, url: String?, iv: ImageView?, placeholder: Drawable?, error: Drawable?) {
        if (context == null || iv == null) return
        Glide.with(context).load(url).apply(RequestOptions().placeholder(placeholder).error(error)).into(iv)
    }

    fun loadPlaceImage(context: Context?, file: File?, iv: ImageView?, placeholder: Drawable?, error: Drawable?) {
        if (context == null || iv == null) return
        Glide.with(context).load(file).apply(RequestOptions().placeholder(placeholder).error(error)).into(iv)
    }

    /**
     * 占位和错误为颜色值 (ColorInt), 不是资源 id
     */
    fun loadPlaceImage(context: Context?, url: String?, iv: ImageView?, placeholderColor: Int, errorColor: Int) {
        loadPlaceImage(context, url, iv, ColorDrawable(placeholderColor), ColorDrawable(errorColor))
    }

    fun loadFitCenterImage(context: Context?, url: String?, iv: ImageView?) {
        if (context == null || iv == null) return
        Glide.with(context).load(url).apply(RequestOptions().fitCenter()).into(iv)
    }

    /**
     * Unlike the other loaders, this one takes a non-null context, so only a null iv stops the
     * load; skipMemoryCache makes Glide bypass its in-memory cache for this request.
     */
    fun loadPlaceImageSizekipMemoryCache(context: Context, url: String?, iv: ImageView?, placeholder: Drawable?, error: Drawable?) {
        if (iv == null) return
        Glide.with(context).load(url)
                .apply(RequestOptions().placeholder(placeholder).error(error).skipMemoryCache(true))
                .into(iv)
    }

    fun px2dip(context: Context?, px: Float): Int {
        // With a null context the density falls back to 1. Adding 0.5 before truncating rounds
        // non-negative input to the nearest whole dp: 50 px at density 3 is 16.67, plus 0.5 is
        // 17.17, which gives 17.
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return (px / density + 0.5f).toInt()
    }
}
