/*
 * Reports a click as fast when its view id equals the previous call's id and fewer than interval
 * ms have passed; every call records its time and id, whether fast or not.
 */
package com.ixvalin.comlibrary.utils

/**
 * 防止重复点击: 同一个 id 在间隔内的再次点击算作快速点击
 */
object ClickUtils {

    private const val MIN_CLICK_DELAY_TIME = 1000L

    private var lastClickTime = 0L
    private var lastViewId = -1

    /**
     * Uses id -1, the initial lastViewId, so the very first call compares against time 0 and is
     * not fast.
     */
    fun isFastDoubleClick(): Boolean = isFastDoubleClick(-1, MIN_CLICK_DELAY_TIME)

    fun isFastDoubleClick(viewId: Int, interval: Long): Boolean {
        val time = System.currentTimeMillis()
        val fast = viewId == lastViewId && time - lastClickTime < interval
        lastClickTime = time
        lastViewId = viewId
        return fast
    }
}
