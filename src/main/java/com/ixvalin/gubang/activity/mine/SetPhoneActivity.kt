/*
 * Lets the user change the account phone number in two steps: request an SMS code for a new
 * number, then submit the number with that code. The code button checks the number, calls sendSMS,
 * and on success runs a countdown that keeps the button disabled until CODE_TIME_OUT has passed.
 * The title bar's save action checks the number and the code, ignores fast repeat taps, then calls
 * upDatePhone. On success it stores the number locally, refreshes the push tags, posts a
 * WHAT_UPDATE_PHONE MessageEvent with the number and closes the screen. Each request shows a
 * loading indicator and hides it on success, failure or error.
 */
package com.ixvalin.gubang.activity.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.RegularUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.SiginStateHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import kotlinx.android.synthetic.main.activity_set_phone.*

import org.greenrobot.eventbus.EventBus

class SetPhoneActivity :
    BaseActivity() {
    override fun getLayoutId() = -1

    override fun getChildContentLayoutId() = R.layout.activity_set_phone

    override fun initView() {
        mTitleView?.setTitle(resources.getString(R.string.update_phone))
        mTitleView?.setRightText("保存",true)
        initClick()
    }

    override fun loadData() {

    }


    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        /**
         * Wraps the caller's bundle as one extra under EXTRA_BUNDLE and starts the activity from
         * the given context.
         */
        fun start(context: Context, bundle: Bundle){
            val intent = Intent(context, SetPhoneActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Both listeners check the phone number the same way, emptiness first and then
     * RegularUtils.isMobile. An empty field therefore shows the missing-number prompt and not the
     * wrong-format prompt.
     */
    private fun initClick() {
        tv_get_code?.setOnClickListener {
            if (TextUtils.isEmpty(et_admin?.text.toString()))
                showMsg("请输入手机号")
            else if (!RegularUtils.isMobile(et_admin?.text.toString()))
                showMsg("请输入正确的手机号")
            else
                questCode()
        }
        mTitleView?.setRightClick(View.OnClickListener {
            // Taps that come too fast after the previous one return early here, so one save
            // gesture cannot send the update request twice.
            if (ClickUtils.isFastDoubleClick()){
                return@OnClickListener
            }
            if (TextUtils.isEmpty(et_admin?.text.toString()))
                showMsg("请输入手机号")
            else if (!RegularUtils.isMobile(et_admin?.text.toString()))
                showMsg("请输入正确的手机号")
            else if(TextUtils.isEmpty(et_pwd?.text.toString()))
                showMsg("请输入验证码")
            else
                questLogin()

        })
    }

    /**
     * All three subscriber callbacks hide the loading indicator, so it is dismissed whether the
     * send succeeds, is rejected or throws.
     */
    private fun questCode() {
        showLoading()
        val body = RequestBody()
        body.mobilePhone = et_admin?.text.toString()
        GsonUtils.getQuestBody(body)
        NetQuestUtils.getInstance()
            .api
            .sendSMS(GsonUtils.getQuestBody(body))
            .compose(RxRequest.handleResult<Any>())
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()
                    // Count down until the code may be requested again, ticking once per second
                    object : CountDownTimer(ConstantsConfig.CODE_TIME_OUT, 1000) {
                        @SuppressLint("SetTextI18n")
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division drops the fraction, so with 59,400 ms left the
                            // label reads "59s".
                            tv_get_code.text = (millisUntilFinished / 1000).toString() + "s"
                            tv_get_code.setTextColor(resources.getColor(R.color.c_B4B4B4))
                            // The button stays disabled on every tick so no new code can be
                            // requested mid-countdown; onFinish turns it back on.
                            tv_get_code.isEnabled = false
                        }

                        override fun onFinish() {
                            tv_get_code.text = getString(R.string.sign_in_code_resend)
                            tv_get_code.setTextColor(resources.getColor(R.color.login_btn_color))
                            tv_get_code.isEnabled = true
                        }
                    }.start()
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    // The base subscriber's failure handling runs first, then the loading
                    // indicator is hidden.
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
     * Sends the new number together with the entered code as kaptcha to upDatePhone.
     */
    private fun questLogin() {
        showLoading()
        val body = RequestBody()
        body.mobilePhone = et_admin?.text.toString()
        body.kaptcha = et_pwd?.text.toString()
        NetQuestUtils.getInstance()
            .api
            .upDatePhone(GsonUtils.getQuestBody(body))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()


                    // The number is stored locally only after the server has accepted it, so a
                    // failed update leaves the stored number unchanged.
                    SpUtils.setPhone(et_admin?.text.toString())
                    SiginStateHelper.setJpushTag(applicationContext,this@SetPhoneActivity)
                    var msgEvent =  MessageEvent()
                    msgEvent.msg = et_admin?.text.toString()
                    msgEvent.what = msgEvent.WHAT_UPDATE_PHONE
                    // The event is posted before finish(), so subscribers get the new number in
                    // msg, tagged WHAT_UPDATE_PHONE.
                    EventBus.getDefault().post(msgEvent)
                    finish()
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

}
