/*
 * Application entry that publishes itself and its context through static fields for code with no
 * Context at hand, and keeps a main-thread Handler; it also handles a lost login and raising the
 * soft keyboard.
 */
package com.ixvalin.gubang.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixvalin.comlibrary.base.BaseApplication
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.utils.SpUtils

class MyApplication : BaseApplication() {
    var mainHandler: Handler? = null

    companion object {
        var inStance: MyApplication? = null
        var conText: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        inStance = this
        conText = applicationContext
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * 登录失效: 清除登录信息, 打开登录页
     */
    fun needLogin() {
        SpUtils.clearCustomInfo()
        SignInActivity.start(this, Bundle())
    }

    /**
     * 弹出软键盘
     */
    fun popupInputMethodWindow(view: View) {
        // The view takes focus first, since the input method is shown for the focused view.
        view.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
