/*
 * Reports a URL as an ad when it contains any entry of the adBlockUrl string array as a substring;
 * a null or empty URL is never an ad.
 */
package com.ixvalin.comlibrary.utils

import android.content.Context
import com.ixvalin.comlibrary.R

/**
 * WebView 广告过滤: 地址含 R.array.adBlockUrl 中的任一主机即为广告
 */
object ADFilterTool {

    fun hasAd(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return context.resources.getStringArray(R.array.adBlockUrl).any { url.contains(it) }
    }
}
