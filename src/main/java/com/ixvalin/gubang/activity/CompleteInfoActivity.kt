/*
 * Lets a user who arrived via WeChat finish signing in by entering a phone number and an SMS code.
 * start() passes the WeChat code as an intent extra, and initView reads it into wxCode before
 * wiring the text and click listeners. The "get code" button calls sendSMS and, on success, runs a
 * countdown that disables the button. The login button checks its inputs and calls wechatLogin2; a
 * returned token is saved, and the screen and SignInActivity close before MainActivity opens.
 * WeChat state changes reach LoginHandler through WechatAuthObserver, and the handler unregisters
 * that observer.
 */
package com.ixvalin.gubang.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.RegularUtils
import com.ixvalin.comlibrary.utils.RxUtils
import com.ixvalin.comlibrary.widght.ClearEditText
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.SigninBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.wxapi.wxUtils.WechatHelper
import com.ixvalin.gubang.wxapi.wxUtils.observable.WechatObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

class CompleteInfoActivity : BaseActivity() {

    private var disposableAdmin: Disposable? = null
    /**
     * Holds the subscription that watches the code field; the phone-field subscription is kept in
     * the inherited mDisposable.
     */
    private var disposablePwd: Disposable? = null
    /**
     * Kept as a single instance so LoginHandler can remove the same reference from WechatHelper.
     */
    private val mWechatAuthObserver = WechatAuthObserver()
    /**
     * Created during field initialisation, so on the thread that builds the activity; it reaches
     * the activity only through a weak reference.
     */
    private val mHandler = LoginHandler(this)
    /**
     * Filled from the intent extra in initReceive and sent unchanged as the second argument of
     * wechatLogin2.
     */
    private var wxCode: String = ""

    companion object {

        val EXTRA_WX_CODE = "extra_wx_code"

        /**
         * Callers must supply the WeChat code here, because initReceive reads it back under
         * EXTRA_WX_CODE.
         */
        fun start(context: Context, code: String) {
            val intent = Intent(context, CompleteInfoActivity::class.java)
            intent.putExtra(EXTRA_WX_CODE, code)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return -1
    }

    override fun getChildContentLayoutId(): Int {
        // Reuses the sign-in layout; initView then changes its hint and hides the other-login text
        // and the WeChat icon.
        return R.layout.activity_signin
    }

    override fun initView() {
        mTitleView?.apply {
            setTitle(resources.getString(R.string.complete_info_text))

            // A background of 0 and an empty click handler on the left title button, together with
            // the empty onBackPressed, leave no built-in way back out of this screen.
            setLeftBackgroundResource(0)

            setLeftClick { }
        }

        findViewById<TextView>(R.id.tv_hint)?.text = resources.getText(R.string.complete_info_hint)

        findViewById<TextView>(R.id.tv_other)?.visibility = View.GONE

        findViewById<ImageView>(R.id.img_wx)?.visibility = View.GONE

        // Runs before the listeners are attached, so wxCode is already set before any login click
        // can read it.
        initReceive()

        initClick()

        initEtListener()
    }

    private fun initReceive() {
        wxCode = intent.getStringExtra(EXTRA_WX_CODE)
    }

    private fun initEtListener() {
        mDisposable = RxUtils.createTextChangeObservable(findViewById<ClearEditText>(R.id.et_admin))
            .observeOn(AndroidSchedulers.mainThread()).subscribe { input ->
                findViewById<TextView>(R.id.tv_login_btn)?.isEnabled =
                    !(TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_pwd)?.text.toString()) && !TextUtils.isEmpty(
                        findViewById<ClearEditText>(R.id.et_admin)?.text.toString()
                    ))
            }

        disposablePwd = RxUtils.createTextChangeObservable(findViewById<ClearEditText>(R.id.et_pwd))
            .observeOn(AndroidSchedulers.mainThread()).subscribe { input ->
                findViewById<TextView>(R.id.tv_login_btn)?.isEnabled =
                    !(TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_pwd)?.text.toString()) && !TextUtils.isEmpty(
                        findViewById<ClearEditText>(R.id.et_admin)?.text.toString()
                    ))
            }
    }

    private fun initClick() {
        // Checks only the phone number (non-empty, then RegularUtils.isMobile) before asking for
        // an SMS; the code field is not needed yet.
        findViewById<TextView>(R.id.tv_get_code)?.setOnClickListener {
            if (TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())) {
                showMsg("请输入手机号")
                return@setOnClickListener
            }
            if (!RegularUtils.isMobile(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())) {
                showMsg("请输入正确的手机号")
                return@setOnClickListener
            }
            questCode()
        }

        findViewById<TextView>(R.id.tv_login_btn)?.setOnClickListener {
            // Drops rapid repeat taps so only one login request starts per quick burst of clicks.
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }

            // The checks run in order: empty phone, then badly formed phone, then empty code; only
            // the first failing check shows its message.
            if (TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())) {
                showMsg("请输入手机号")
                return@setOnClickListener
            }
            if (!RegularUtils.isMobile(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())) {
                showMsg("请输入正确的手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_pwd)?.text.toString())) {
                showMsg("请输入验证码")
                return@setOnClickListener
            }

            questLogin()
        }
    }

    /**
     * Shows loading, posts the phone number as a JSON body to sendSMS, and hides loading on every
     * outcome.
     */
    private fun questCode() {
        showLoading()
        val body = RequestBody()
        body.mobilePhone = findViewById<ClearEditText>(R.id.et_admin)?.text.toString()
        GsonUtils.getQuestBody(body)
        NetQuestUtils.getInstance()
            .getApi().sendSMS(
                GsonUtils.getQuestBody(
                    body
                )
            ).compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()

                    // Ticks once per second for CODE_TIME_OUT ms; integer division truncates, so
                    // 59400 ms left is shown as "59s". The button stays disabled until onFinish.
                    object : CountDownTimer(ConstantsConfig.CODE_TIME_OUT, 1000) {
                        @SuppressLint("SetTextI18n")
                        override fun onTick(millisUntilFinished: Long) {
                            findViewById<TextView>(R.id.tv_get_code).text =
                                (millisUntilFinished / 1000).toString() + "s"
                            findViewById<TextView>(R.id.tv_get_code).setTextColor(resources.getColor(R.color.c_B4B4B4))
                            findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                        }

                        // Re-enables the button with the resend text and the normal color so the
                        // user can request another code.
                        override fun onFinish() {
                            findViewById<TextView>(R.id.tv_get_code).text =
                                getString(R.string.sign_in_code_resend)
                            findViewById<TextView>(R.id.tv_get_code).setTextColor(
                                resources.getColor(
                                    R.color.login_btn_color
                                )
                            )
                            findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                        }
                    }.start()
                }

                // The base subscriber handles the error first; no countdown starts, so the
                // get-code button stays enabled for a retry.
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    private fun questLogin() {
        showLoading()
        // Arguments go in this order: channel, WeChat code, SMS code from et_pwd, phone from
        // et_admin.
        NetQuestUtils.getInstance().getApi().wechatLogin2(
            ConstantsConfig.VALUE_CHANNEL, wxCode, findViewById<ClearEditText>(
                R.id.et_pwd
            )?.text.toString(), findViewById<ClearEditText>(
                R.id.et_admin
            )?.text.toString()
        ).compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<SigninBean>() {
                override fun onSuccess(t: SigninBean?) {
                    hideLoading()

                    // Session, user id and phone are stored only when a non-empty token comes
                    // back; otherwise the screen stays open with loading hidden.
                    if (!TextUtils.isEmpty(t?.token)) {
                        SpUtils.setSessionId(t?.token!!)
                        t?.userId?.let { SpUtils.setUserId(it) }

                        SpUtils.setPhone(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())

                        // This activity closes first and SignInActivity is then removed from the
                        // stack, so MainActivity opens with neither login screen beneath it.
                        finish()

                        ActivityStackUtils.getInstance().finishActivity(SignInActivity::class.java)

                        MainActivity.start(this@CompleteInfoActivity)
                    }
                }

                // On failure or error only loading is hidden, and the entered phone and code stay
                // in place for another try.
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)

                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)

                    hideLoading()
                }
            })
    }

    override fun loadData() {}

    /**
     * super is not called, so pressing back does nothing on this screen.
     */
    override fun onBackPressed() {

    }

    /**
     * Uses a weak reference so a pending message does not keep a finished activity alive; messages
     * that arrive after collection are dropped.
     */
    class LoginHandler(activity: CompleteInfoActivity) : Handler() {

        private val mActivityRef: WeakReference<CompleteInfoActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = mActivityRef.get() ?: return
            // WeChat authorization state codes
            when (msg.what) {
                // State 166 only unregisters the observer; 167 also unregisters it and shows the
                // WeChat authorization failure message. Other values are ignored.
                166 -> WechatHelper.getInstance()
                    .removeWechatObserver(activity.mWechatAuthObserver)
                167 -> run {
                    WechatHelper.getInstance().removeWechatObserver(activity.mWechatAuthObserver)
                    activity.showMsg("微信授权失败")
                }
            }
        }
    }

    /**
     * An inner class, so it can reach mHandler. The state integer becomes the message's what
     * field, and handling moves to the handler's thread.
     */
    private inner class WechatAuthObserver : WechatObserver() {
        override fun handleStateChange(data: Int) {
            // Sends an empty message whose what is the raw state value, which LoginHandler matches
            // against 166 and 167.
            mHandler.sendEmptyMessage(data)
        }
    }
}
