/*
 * Signs a user in by phone number plus SMS code, or by WeChat authorization through ShareUtils.
 * Two text-change streams set the login button's enabled state, the get-code tap requests an SMS
 * and starts a countdown on that button, and the login tap checks both fields before posting phone
 * and code. Both sign-in paths save the session token, user id and phone through SpUtils, call
 * SiginStateHelper, post a refresh MessageEvent and finish this screen. A WeChat failure with code
 * 699 opens CompleteInfoActivity instead. A weak-reference Handler turns state codes from a WeChat
 * observer into messages that unregister that observer.
 */
package com.ixvalin.gubang.activity.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.wechat.friends.Wechat

import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.RxUtils
import com.ixvalin.comlibrary.widght.ClearEditText
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.CompleteInfoActivity
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.activity.other.PermissionProtocolActivity
import com.ixvalin.gubang.activity.other.ServiceProtocolActivity
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.SigninBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.SiginStateHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.ShareUtils
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils
import com.ixvalin.gubang.wxapi.wxUtils.WechatHelper
import com.ixvalin.gubang.wxapi.wxUtils.observable.WechatObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

class SignInActivity : BaseActivity() {
    private var disposableAdmin: Disposable? = null
    /**
     * Holds the subscription for the code field; the account field's subscription is stored in the
     * inherited mDisposable instead (see initEtListener).
     */
    private var disposablePwd: Disposable? = null

    override fun getLayoutId(): Int {
        return -1
    }

    /**
     * The screen's content comes from this child layout, and all view lookups below use its ids.
     */
    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_signin
    }

    /**
     * Order matters only in that all three helpers need the inflated layout, which must exist
     * before they look up their views.
     */
    override fun initView() {
        mTitleView?.setTitle(resources.getString(R.string.sign_in_text))
        initClick()
        initEtListener()
        initServiceView()
    }

    private fun initServiceView() {
        findViewById<TextView>(R.id.tv_service).setOnClickListener {
            ServiceProtocolActivity.start(
                this@SignInActivity,
                "用户协议"
            )
        }
        findViewById<TextView>(R.id.tv_permission).setOnClickListener {
            PermissionProtocolActivity.start(
                this@SignInActivity,
                "隐私政策"
            )
        }
    }

    private fun initEtListener() {
        // Runs on each text change of the account field and recomputes the button state on the
        // main thread.
        mDisposable = RxUtils.createTextChangeObservable(findViewById(R.id.et_admin))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val view = findViewById<TextView>(R.id.tv_login_btn)
                if (view != null) {
                    // If the code field has text, the button is enabled whatever the phone field
                    // holds; if the code field is empty, the button is enabled only when the phone
                    // field is also empty. Example: phone "138", code "" gives false; phone "",
                    // code "" gives true.
                    view.isEnabled =
                        if (TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_pwd)?.text.toString())) {
                            TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())
                        } else true
                }

            }
        // Same rule as above, re-evaluated when the code field changes, so the button reflects
        // whichever field was edited last.
        disposablePwd = RxUtils.createTextChangeObservable(findViewById(R.id.et_pwd))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val view = findViewById<TextView>(R.id.tv_login_btn)
                if (view != null) {
                    view.isEnabled =
                        if (TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_pwd)?.text.toString())) {
                            TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())
                        } else true
                }

            }
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tv_get_code)?.apply {
            setOnClickListener {
                // The only check before requesting a code is that the phone field is non-empty;
                // the request itself reads the same field again in questCode.
                if (TextUtils.isEmpty(this@SignInActivity.findViewById<ClearEditText>(R.id.et_admin)?.text.toString())) {
                    showMsg("请输入手机号")
                    return@setOnClickListener
                }
                questCode()
            }
        }
        findViewById<TextView>(R.id.tv_login_btn)?.apply {
            setOnClickListener {
                // Taps that ClickUtils reports as a fast double click are dropped, so one quick
                // double tap sends a single login request.
                if (ClickUtils.isFastDoubleClick()) return@setOnClickListener
                if (TextUtils.isEmpty(this@SignInActivity.findViewById<ClearEditText>(R.id.et_admin)?.text.toString())) {
                    showMsg("请输入手机号")
                    return@setOnClickListener
                }
                // Phone is checked before code, so with both fields empty only the phone prompt is
                // shown.
                if (TextUtils.isEmpty(this@SignInActivity.findViewById<ClearEditText>(R.id.et_pwd)?.text.toString())) {
                    showMsg("请输入验证码")
                    return@setOnClickListener
                }
                questLogin()
            }
        }
        findViewById<ImageView>(R.id.img_wx)?.apply {
            setOnClickListener {
                ShareUtils.login(this@SignInActivity, Wechat.NAME, object : PlatformActionListener {
                    override fun onComplete(
                        platform: Platform?, action: Int, result: HashMap<String, Any>?
                    ) {
                        // Token and openid come from the platform's stored auth data; either one
                        // falls back to an empty string when the platform or the value is missing.
                        questWxLogin(platform?.db?.token ?: "", platform?.db?.get("openid") ?: "")
                    }

                    override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                        showMsg("微信授权失败，请检查是否安装微信")
                    }

                    override fun onCancel(platform: Platform?, action: Int) {}
                })
            }
        }
    }


    /**
     * Unlike questLogin, this path shows no loading dialog, and on success it also clears every
     * SignInActivity from the stack and opens MainActivity.
     */
    internal fun questWxLogin(token: String, openId: String) {
        NetQuestUtils.getInstance()
            .api.wechatLogin("Android", token, openId, "STATUS")
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<SigninBean>() {
                override fun onSuccess(t: SigninBean?) {
                    // A response without a token does nothing at all: no toast, no navigation, and
                    // the screen stays open.
                    if (t != null && !TextUtils.isEmpty(t.token)) {
                        SpUtils.setSessionId(t.token!!)
                        t.userId?.toInt()?.let { SpUtils.setUserId(it) }
                        ToastUtils.showShort(this@SignInActivity, "微信登录成功")
                        SiginStateHelper.getEvaluationState()
                        // Saves whatever is in the phone field, which may be empty on this path
                        // because WeChat login does not require it.
                        SpUtils.setPhone(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())
                        SiginStateHelper.setJpushTag(applicationContext, this@SignInActivity)
                        finish()
                        EventBus.getDefault().post(MessageEvent().apply {
                            what = WHAT_REFRESH_MAIN
                        })
                        // Finishes any other SignInActivity instances held by ActivityStackUtils,
                        // not only this one.
                        ActivityStackUtils.getInstance().finishActivity(SignInActivity::class.java)
                        MainActivity.start(this@SignInActivity)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    // Failure code 699 hands the openId to CompleteInfoActivity; every other
                    // failure code is ignored here and not passed to super.
                    if (errorCode == 699) {
                        CompleteInfoActivity.start(this@SignInActivity, openId)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

            })
    }

    private fun questCode() {
        // Every outcome of the request (success, failure, error) calls hideLoading, so the dialog
        // does not stay up.
        showLoading()
        val requestBody = RequestBody()
        requestBody.mobilePhone = findViewById<ClearEditText>(R.id.et_admin)?.text.toString()
        GsonUtils.getQuestBody(requestBody)
        NetQuestUtils.getInstance().api
            .sendSMS(GsonUtils.getQuestBody(requestBody))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()
                    // Ticks once per 1000 ms for CODE_TIME_OUT ms; the label shows whole seconds
                    // left by integer division, e.g. 45300 ms remaining shows "45s", and the
                    // button stays disabled until onFinish re-enables it.
                    object : CountDownTimer(
                        ConstantsConfig.CODE_TIME_OUT,
                        1000
                    ) {

                        @SuppressLint("SetTextI18n")
                        override fun onTick(millisUntilFinished: Long) {
                            findViewById<TextView>(R.id.tv_get_code).text =
                                (millisUntilFinished / 1000).toString() + "s"
                            findViewById<TextView>(R.id.tv_get_code)
                                .setTextColor(resources.getColor(R.color.c_B4B4B4))
                            findViewById<TextView>(R.id.tv_get_code).isEnabled = false
                        }

                        override fun onFinish() {
                            findViewById<TextView>(R.id.tv_get_code).text =
                                getString(R.string.sign_in_code_resend)
                            findViewById<TextView>(R.id.tv_get_code)
                                .setTextColor(resources.getColor(R.color.login_btn_color))
                            findViewById<TextView>(R.id.tv_get_code).isEnabled = true
                        }

                    }.start()
                }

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

    /**
     * Sends the phone and the typed code in one request; the server call handles both registration
     * and login.
     */
    private fun questLogin() {
        showLoading()
        val requestBody = RequestBody()
        requestBody.mobilePhone = findViewById<ClearEditText>(R.id.et_admin)?.text.toString()
        requestBody.kaptcha = findViewById<ClearEditText>(R.id.et_pwd)?.text.toString()
        NetQuestUtils.getInstance().api.regOrLogin(GsonUtils.getQuestBody(requestBody))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<SigninBean>() {
                override fun onSuccess(t: SigninBean?) {
                    hideLoading()
                    // Loading is hidden first so that an empty or missing token still clears the
                    // dialog, although nothing else happens in that case.
                    if (t != null && !TextUtils.isEmpty(t.token)) {
                        SpUtils.setSessionId(t.token!!)
                        t.userId?.toInt()?.let { SpUtils.setUserId(it) }
                        SiginStateHelper.getEvaluationState()
                        // The refresh event is posted before finish, so subscribers see it while
                        // this activity is still closing; no new screen is started on this path.
                        EventBus.getDefault().post(MessageEvent().apply {
                            what = WHAT_REFRESH_MAIN
                        })
                        SpUtils.setPhone(findViewById<ClearEditText>(R.id.et_admin)?.text.toString())
                        SiginStateHelper.setJpushTag(applicationContext, this@SignInActivity)
                        finish()
                    }
                }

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


    /**
     * Nothing to load; the screen needs no data before user input.
     */
    override fun loadData() {

    }

    /**
     * Forwards each integer state it receives to mHandler as the message's what value, moving
     * handling onto the handler's thread.
     */
    private inner class WechatAuthObserver : WechatObserver() {
        override fun handleStateChange(data: Int) {
            mHandler?.apply {
                sendEmptyMessage(data)
            }
        }
    }

    private val mWechatAuthObserver = WechatAuthObserver()
    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper.
     */
    private val mHandler = LoginHandler(this)

    class LoginHandler(activity: SignInActivity) : Handler() {
        // A weak reference lets a finished activity be collected while messages are pending; a
        // cleared reference makes handleMessage drop the message.
        private val mActivityRef: WeakReference<SignInActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = mActivityRef.get() ?: return
            // msg.what carries the state code passed to WechatAuthObserver.handleStateChange
            when (msg.what) {
                // State 166 just unregisters the observer; 167 unregisters it and shows a failure
                // message; all other states are ignored.
                166 -> {
                    WechatHelper.getInstance().removeWechatObserver(activity.mWechatAuthObserver)
                }
                167 -> {
                    WechatHelper.getInstance().removeWechatObserver(activity.mWechatAuthObserver)
                    activity.showMsg("微信授权失败")
                }
            }
        }

    }


    companion object {
        /**
         * Intent key under which start stores the caller's bundle.
         */
        val EXTRA_BUNDLE = "extra_bundle"
        fun start(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, SignInActivity::class.java).apply {
                putExtra(EXTRA_BUNDLE, bundle)
                // NEW_TASK allows starting from a non-Activity context; assigning flags replaces
                // any flags set earlier on this intent.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }
}
