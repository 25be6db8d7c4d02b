/*
 * Runs a risk-questionnaire screen: it fills a list of questions, records one answer per question,
 * and on confirm either submits the answers or forwards them to a verification screen. loadData()
 * attaches TopicContentAdapter, asks CodeStateHelper to fill it together with selectedList, and
 * registers this activity as the adapter's selection listener. Each tap arrives in onMySelected(),
 * which moves the selected flag inside the tapped question and stores that answer's letter in
 * selectedList. The confirm button needs every entry answered; then SpUtils.getHasEvaluation()
 * decides between requestData() and RiskVerificationActivity, and both receive selectedList as
 * JSON.
 */
package com.ixvalin.gubang.activity.order

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.order.TopicContentAdapter
import com.ixvalin.gubang.adapter.order.TopicInnerContentAdapter
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.EvaluationBean
import com.ixvalin.gubang.fragment.MineFragment.Companion.EVALUATION_CREATE_TIME
import com.ixvalin.gubang.fragment.MineFragment.Companion.EVALUATION_JSON
import com.ixvalin.gubang.fragment.MineFragment.Companion.EVALUATION_RESULT
import com.ixvalin.gubang.helper.CodeStateHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import kotlinx.android.synthetic.main.activity_risk_evaluation.*

class RiskEvaluationActivity : BaseActivity(), TopicContentAdapter.onMySelectedListener {

    // Created in loadData(); onMySelected() reads the tapped row's previous choice from it and
    // redraws that row through it.
    var mAdapter: TopicContentAdapter? = null

    // Keys are 1-based question numbers as strings (row 0 is "1") and values are answer letters or
    // "-1". The whole map is turned into JSON for the server request and for the verification
    // screen.
    var selectedList: HashMap<String, String>? = HashMap()

    companion object {

        val EXTRA_BUNDLE = "extra_bundle"

        // The caller's bundle travels nested under EXTRA_BUNDLE, not as separate extras.
        fun start(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context,
                    RiskEvaluationActivity::class.java)
                    .putExtra(EXTRA_BUNDLE, bundle))
        }
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_risk_evaluation
    }

    override fun initView() {
        mTitleView?.setTitle(resources.getString(R.string.risk_evaluation_title))
    }

    override fun getLayoutId(): Int {
        return -1
    }

    @SuppressLint("CheckResult")
    override fun loadData() {
        // The adapter is attached to the list before it has any data, so the list fills once
        // setEvaluationData runs.
        rl_content?.layoutManager = LinearLayoutManager(this)
        mAdapter = TopicContentAdapter()
        rl_content?.adapter = mAdapter
        // The adapter and selectedList are filled on the main thread: the adapter's views may be
        // touched from there only.
        runOnUiThread {
            CodeStateHelper.setEvaluationData(mAdapter!!, selectedList)
        }
        mAdapter?.setOnMySelectedListener(this)
        tv_confirm_btn?.setOnClickListener {
            // every question has to be answered ("-1" marks an unanswered one) before continuing
            for (index in selectedList!!.keys.indices) {
                if (selectedList?.get((index + 1).toString()) == "-1") {
                    MateriaDialogUtils.showSingleButton(this,
                            "请完成第${index + 1}道题",
                            MaterialDialog.SingleButtonCallback { dialog, which -> dialog.dismiss() })
                    return@setOnClickListener
                }
            }
            // Only an explicit true submits directly. false or null sends the answers on to the
            // verification screen instead.
            with(SpUtils.getHasEvaluation()) {
                if (this == true) {
                    requestData()
                } else {
                    RiskVerificationActivity.start(this@RiskEvaluationActivity, Bundle().apply {
                        putString(EVALUATION_JSON, GsonUtils.map2Json(selectedList))
                    })
                }
            }
        }

    }

    // Shows the loading indicator and posts the answers as checkQA. On success it passes tqStatus
    // and lastTqTime, reformatted to a year-month-day pattern, to the result screen, then finishes
    // so Back does not return to the questionnaire. Failure and error only hide the indicator
    // after the base handling, so the answers stay in place for another try.
    private fun requestData() {
        showLoading()
        val requestBody = RequestBody()
        requestBody.checkQA = GsonUtils.map2Json(selectedList)
        NetQuestUtils.instance
                .api
                .DamoRiskCheck(GsonUtils.getQuestBody(requestBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<EvaluationBean?>() {
                    override fun onSuccess(t: EvaluationBean?) {
                        hideLoading()
                        val bundle = Bundle()
                        bundle.putString(EVALUATION_RESULT, t?.tqStatus)
                        bundle.putString(EVALUATION_CREATE_TIME, DateUtils.str2Str(t?.lastTqTime, "yyyy年MM月dd日"))
                        RiskEvaluationResultActivity.start(this@RiskEvaluationActivity, bundle)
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

    private fun questISVerification() {
        NetQuestUtils.instance
                .api
                .whetherWiteIDCard()
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Boolean>() {
                    override fun onSuccess(t: Boolean?) {
                        hideLoading()
                        if (t == true) {
                            RiskVerificationActivity.start(this@RiskEvaluationActivity, Bundle())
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

    // position is the question row and innerPosition the tapped option. Tapping an option that is
    // already selected changes no data but still redraws the row. Otherwise the old option is
    // cleared only when lastSelectedPosition names a different index.
    override fun onMySelected(position: Int, innerPosition: Int, innerAdapter: TopicInnerContentAdapter) {
        val lastPosition: Int? = mAdapter?.data?.get(position)?.lastSelectedPosition
        if (innerAdapter.data[innerPosition].isSelected != true) {
            innerAdapter.data[innerPosition].isSelected = true
            if (lastPosition == -1 || lastPosition == innerPosition) {
                //说明当前没有选中 直接添加到新选中的position
            } else {
                //只是变换选中的问题 直接更改原来选中的item 状态
                innerAdapter.data[lastPosition!!].isSelected = false
            }
            // Example: an answer in row 0 is stored under key "1", replacing the "-1" placeholder
            // or an earlier letter.
            selectedList?.put((position + 1).toString(), CodeStateHelper.getSelectLetter(innerPosition))
        }
        // Runs on every tap, so the row is always rebound with the current flags.
        mAdapter?.notifyItemChanged(position)
    }


}
