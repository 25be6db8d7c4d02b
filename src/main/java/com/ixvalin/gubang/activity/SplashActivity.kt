/*
 * Shows a full-screen splash image under a translucent status bar, then opens MainActivity after
 * two seconds and closes itself. If the launcher starts it again while the task already has other
 * activities, it finishes at once and the delayed block skips opening the main screen.
 */
package com.ixvalin.gubang.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView

import com.afollestad.materialdialogs.MaterialDialog
import com.ixvalin.comlibrary.utils.ApkUtils
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.gubang.R
import com.jaeger.library.StatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val imgBg: ImageView? = findViewById(R.id.img_bg)
        imgBg?.setImageResource(R.mipmap.img_splash)

        //设置沉浸式状态栏
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null)
        //已有任务栈时从桌面再次启动，直接关闭启动页
        if (!this.isTaskRoot) {
            val mainIntent = intent
            if (mainIntent != null) {
                val mainAction = mainIntent.action
                // Only a launcher MAIN intent closes it early; other intents still show the
                // splash.
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == mainAction) {
                    finish()
                }
            }
        }
        // This still runs after finish() above; the isFinishing check in the delayed block then
        // prevents a second MainActivity.
        initData()
    }

    @SuppressLint("CheckResult")
    internal fun initPermissions() {
        RxPermissions(this).request(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(Consumer { aBoolean ->
                    if (aBoolean) {
                        initData()
                    } else {
                        val msg = "为了保证您正常地使用APP,当我们获取您的存储空间，请点击允许，拒绝后APP将无法正常运行。\n\n设置路径:系统设置->${ApkUtils.getAppName(application)}->权限"
                        MateriaDialogUtils.show(this@SplashActivity, msg, "退出", MaterialDialog.SingleButtonCallback {
                            _, _ -> finish()
                        }, "确定", MaterialDialog.SingleButtonCallback {
                            _, _ -> initPermissions()
                        })
                    }
                })
    }

    internal fun initData() {
        //延时两秒后执行runnable中的run方法
        // Posting on the decor view runs the block on the main thread after 2000 ms. Finishing
        // afterwards keeps back navigation from returning to the splash.
        window.decorView.postDelayed({
            // Back pressed during the delay has closed the splash: the main screen then stays shut.
            if (isFinishing) return@postDelayed
            MainActivity.start(this)
            finish()
        }, 2000)
    }

    override fun onBackPressed() {
        // The fade-out animation is set before super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.anim_base_popup_fade_out, 0)
        super.onBackPressed()
    }

}
