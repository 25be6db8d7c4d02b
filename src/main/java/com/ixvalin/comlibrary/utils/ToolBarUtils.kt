/*
 * Fades a toolbar's background in as an AppBarLayout collapses, and switches the status bar to
 * dark icons once the bar is fully collapsed.
 */
package com.ixvalin.comlibrary.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.Window

/**
 * 折叠头部: 标题栏随滚动渐显
 */
object ToolBarUtils {

    /**
     * toolbar 背景从透明渐变到 color, 完全折叠时状态栏为浅色 (深色图标)
     */
    fun setToolBarAlPha(activity: Activity, color: Int, appBar: AppBarLayout, toolbar: View, window: Window) {
        toolbar.setBackgroundColor(changeAlpha(color, 0f))
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { bar, offset ->
            if (bar.totalScrollRange == 0) return@OnOffsetChangedListener
            // offset runs from 0 down to -totalScrollRange. With a range of 300 and an offset of
            // -150 the fraction is 0.5, so an opaque colour gets alpha 127.
            val fraction = Math.abs(offset).toFloat() / bar.totalScrollRange
            toolbar.setBackgroundColor(changeAlpha(color, fraction))
            setWhiteStatusBar(window, fraction == 1f)
        })
    }

    /**
     * white 为 true: 白底状态栏, 深色图标 (6.0 以上)
     */
    fun setWhiteStatusBar(window: Window, white: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = window.decorView
        val flags = decor.systemUiVisibility
        // Only the light-status-bar bit is set or cleared; every other visibility flag is kept.
        decor.systemUiVisibility = if (white) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /**
     * fraction 0..1 乘到 color 的透明度上
     */
    fun changeAlpha(color: Int, fraction: Float): Int {
        val alpha = (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }
}
