/*
 * Collects a real name, ID card number and address, checks them, and sends them in a risk-check
 * request together with the questionnaire JSON from the launching screen. start supplies that JSON
 * in a Bundle, and loadData reads it and wires the confirm button. Every check must pass before
 * questInfo runs. questInfo shows a loading indicator and hides it in each callback. On success it
 * records that an evaluation exists, opens the result screen and closes this one.
 */
package com.ixvalin.gubang.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.RegularUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.EvaluationBean
import com.ixvalin.gubang.fragment.MineFragment
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_risk_verifaction.*

class RiskVerificationActivity : BaseActivity() {

    // Replaced in loadData by the Bundle's value. That value is null when start got a null Bundle
    // or the key is absent, and null is then sent as checkQA.
    private var qaJson: String? = ""

    override fun getLayoutId(): Int = -1

    override fun getChildContentLayoutId(): Int = R.layout.activity_risk_verifaction


    override fun initView() {
        mTitleView?.setTitle(resources.getString(R.string.risk_evaluation_title))
        // Focus the name field and show the keyboard once the view is laid out
        et_name.postDelayed({
            // Making the field focusable in touch mode lets requestFocus succeed while the device
            // is in touch mode.
            et_name.isFocusable = true
            et_name.isFocusableInTouchMode = true
            et_name.requestFocus()
            MyApplication.inStance?.popupInputMethodWindow(et_name)
        }, 200)
    }

    override fun loadData() {
        val bundle = intent.getBundleExtra(EXTRA_BUNDLE)
        qaJson = bundle?.getString(MineFragment.EVALUATION_JSON)
        // Checks run in this order: name, ID number, address, ID format, and the first failure
        // ends the click. A blank address raises a toast, while the other failures write to the
        // hint label.
        tv_confirm_btn?.setOnClickListener {
            if (TextUtils.isEmpty(et_name.text.toString().trim())){
                tv_worn_hint.text = "请输入 真实姓名"
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_id_card.text.toString().trim())){
                tv_worn_hint.text = "请输入 身份证号码"
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_address.text.toString().trim())){
                ToastUtils.showShort(this,"请输入地址")
                return@setOnClickListener
            }
            // The format check comes after the emptiness checks, so a blank number gets the entry
            // prompt rather than the format prompt.
            if (!RegularUtils.isIDCard(et_id_card.text.toString().trim())){
                tv_worn_hint.text = "请输入正确的 身份证号码"
                return@setOnClickListener
            }
            questInfo()
        }
    }


    private fun questInfo(){
        showLoading()
        val body = RequestBody()
        body.identityCard = et_id_card.text.toString().trim()
        body.realAddress = et_address.text.toString().trim()
        body.realName = et_name.text.toString().trim()
        body.checkQA = qaJson

        NetQuestUtils.getInstance().api.DamoRiskCheck(GsonUtils.getQuestBody(body))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<EvaluationBean>() {
                // When t is null, a null status and time go into the result Bundle. The returned
                // time is reformatted by DateUtils.str2Str into a year-month-day pattern before it
                // is passed on. Calling finish removes this screen, so pressing back on the result
                // screen does not return here.
                override fun onSuccess(t: EvaluationBean?) {
                    hideLoading()
                    SpUtils.setHasEvaluation(true)
                    val bundle = Bundle()
                    bundle.putString(MineFragment.EVALUATION_RESULT,t?.tqStatus)
                    bundle.putString(MineFragment.EVALUATION_CREATE_TIME,
                        DateUtils.str2Str(t?.lastTqTime,"yyyy年MM月dd日"))
                    RiskEvaluationResultActivity.start(this@RiskVerificationActivity,bundle)
                    finish()
                }

                // Both failure paths let the base subscriber handle the error first. They then
                // hide the indicator that questInfo showed.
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

    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        fun start(context: Context, bundle: Bundle?) {
            val intent = Intent(context, RiskVerificationActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE,bundle)
            context.startActivity(intent)
        }
    }
}
