/*
 * Shows the outcome of a risk questionnaire and broadcasts it to the rest of the app. loadData()
 * reads the result type and date from the bundle nested under EXTRA_BUNDLE, shows them, and posts
 * a MessageEvent on the default EventBus. From here the user can close the whole questionnaire
 * flow or start the questionnaire again.
 */
package com.ixvalin.gubang.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.mine.EvaluationBean
import com.ixvalin.gubang.fragment.MineFragment.Companion.EVALUATION_CREATE_TIME
import com.ixvalin.gubang.fragment.MineFragment.Companion.EVALUATION_RESULT
import kotlinx.android.synthetic.main.activity_evaluation_result.*

import org.greenrobot.eventbus.EventBus

class RiskEvaluationResultActivity : BaseActivity() {


    /**
     * Both stay empty when no bundle arrives, and the event posted in initRecieve() then carries
     * empty strings.
     */
    private var evaluateResult = ""
    private var evaluateTime = ""


    companion object {
        val EXTRA_BUNDLE = "extra_bundle"

        fun start(context: Context, bundle: Bundle?) {
            val intent = Intent(context, RiskEvaluationResultActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_evaluation_result
    }

    override fun initView() {
        mTitleView?.setTitle(resources.getString(R.string.risk_evaluation_result_title))
        // Closes the questionnaire, verification and result screens that ActivityStackUtils
        // tracks, so the user lands back on whatever opened the flow.
        tv_confirm_btn?.setOnClickListener {
            ActivityStackUtils.getInstance().finishActivity(RiskEvaluationActivity::class.java)
            ActivityStackUtils.getInstance().finishActivity(RiskVerificationActivity::class.java)
            ActivityStackUtils.getInstance().finishActivity(RiskEvaluationResultActivity::class.java)
            finish()
        }
        tv_restart_btn?.setOnClickListener {
            // Starts a fresh questionnaire with an empty bundle and leaves this screen open
            // beneath it.
            RiskEvaluationActivity.start(this@RiskEvaluationResultActivity, Bundle())
        }
    }

    override fun getLayoutId(): Int {
        return -1
    }

    override fun loadData() {
        initRecieve()
    }

    private fun initRecieve() {
        val bundle: Bundle? = intent.getBundleExtra(EXTRA_BUNDLE)
        if (bundle != null) {
            evaluateResult = bundle.getString(EVALUATION_RESULT, "")
            evaluateTime = bundle.getString(EVALUATION_CREATE_TIME, "")
            tv_risk_type.text = evaluateResult
            tv_result_time.text = "上次测试日期：$evaluateTime"
        }
        // Posted every time loadData() runs, whether or not a bundle was present, with
        // WHAT_SHOW_EVALUATION so receivers can tell this event apart.
        EventBus.getDefault().post(MessageEvent().apply {
            what = WHAT_SHOW_EVALUATION
            orderResult = EvaluationBean().apply {
                lastTqTime = evaluateTime
                tqStatus = evaluateResult
            }
        })
    }


}
