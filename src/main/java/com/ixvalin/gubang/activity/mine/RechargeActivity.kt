/*
 * Runs the 研豆 top-up screen. It fetches the available amounts from the server and shows them in a
 * three-column grid above a list of payment channels. The pay button is enabled only once one of
 * each is chosen. The two item click handlers write the shared fields chargeMoney and
 * payChannelType, then call setBtnStatus. Pressing the button sends both values to addYanDou, and
 * the returned order number is then checked with isPaySuccess; a successful check shows a message
 * and closes the screen. Each request shows a loading indicator, and every callback hides it.
 */
package com.ixvalin.gubang.activity.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager

import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.RechargeLevelAdapter
import com.ixvalin.gubang.adapter.mine.RechargeTypeAdapter
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.PayEndBean
import com.ixvalin.gubang.bean.mine.RechargeBean
import com.ixvalin.gubang.helper.PayTypeHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

import kotlinx.android.synthetic.main.activity_recharge.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RechargeActivity : BaseActivity() {

    override fun getLayoutId() = -1

    override fun getChildContentLayoutId() = R.layout.activity_recharge

    private var mRechargeLevelAdapter: RechargeLevelAdapter? = null

    private var mRechargeTypeAdapter: RechargeTypeAdapter? = null

    companion object {
        /**
         * Wraps the given bundle as one extra under EXTRA_BUNDLE rather than merging its keys into
         * the intent.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, RechargeActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }

        val EXTRA_BUNDLE = "extra_bundle"

    }

    override fun initView() {
        mTitleView?.setTitle("研豆充值")
        initAdapter()
        initClick()
    }

    private fun initClick() {
        tv_recharge_num?.setOnClickListener {
            // Taps that ClickUtils reports as a fast double click are ignored, so a quick second
            // tap does not send another addYanDou request.
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            addYandou()
        }
    }

    private fun initAdapter() {
        rv_recharge_level?.layoutManager = GridLayoutManager(this, 3)
        if (mRechargeLevelAdapter == null) mRechargeLevelAdapter = RechargeLevelAdapter()
        mRechargeLevelAdapter?.setOnItemClickListener { adapter, view, position ->
            mRechargeLevelAdapter?.data?.forEach { it.selected = false }
            chargeMoney = mRechargeLevelAdapter?.data?.get(position)?.num
            mRechargeLevelAdapter?.data?.get(position)?.selected = mRechargeLevelAdapter?.data?.get(position)?.selected == false
            mRechargeLevelAdapter?.notifyDataSetChanged()
            setBtnStatus()
        }
        rv_recharge_level?.adapter = mRechargeLevelAdapter

        rv_recharge_type?.layoutManager = LinearLayoutManager(this)
        if (mRechargeTypeAdapter == null) mRechargeTypeAdapter = RechargeTypeAdapter()
        mRechargeTypeAdapter?.setOnItemClickListener { adapter, view, position ->
            mRechargeTypeAdapter?.data?.forEach { it.selected = false }
            payChannelType = mRechargeTypeAdapter?.data?.get(position)?.type
            mRechargeTypeAdapter?.data?.get(position)?.selected = mRechargeTypeAdapter?.data?.get(position)?.selected == false
            mRechargeTypeAdapter?.notifyDataSetChanged()
            setBtnStatus()
        }
        rv_recharge_type?.adapter = mRechargeTypeAdapter
        // The channel list is filled locally from PayTypeHelper, while the amounts arrive later
        // from questData.
        mRechargeTypeAdapter?.setNewData(PayTypeHelper.setPayTypeList())
    }

    @SuppressLint("SetTextI18n")
    private fun setBtnStatus() {
        // Both fields start at -1, meaning nothing is chosen. For example, picking the 30 level
        // alone keeps the button disabled; picking a channel afterwards enables it and sets its
        // text to 立即支付 ￥30.
        if (chargeMoney == -1 || payChannelType == -1) {
            tv_recharge_num?.isEnabled = false
        } else {
            tv_recharge_num?.isEnabled = true
            tv_recharge_num?.text = "立即支付 ￥$chargeMoney"
        }
    }

    override fun loadData() {
        initReceive()
        questData()
    }

    private fun initReceive() {
    }

    private var levelList = ArrayList<RechargeBean>()

    /**
     * -1 marks "no selection" and is what setBtnStatus compares against. These fields become null
     * only if a tapped item's num or type is null.
     */
    private var chargeMoney: Int? = -1
    private var payChannelType: Int? = -1

    /**
     * The server returns plain integers, and each one becomes a RechargeBean with selected set to
     * false. levelList is cleared before rebuilding, so a repeated load does not append
     * duplicates. The adapter is given levelList itself.
     */
    private fun questData() {
        showLoading()
        NetQuestUtils.getInstance().api.yandouList()
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<ArrayList<Int>>() {
                    override fun onSuccess(t: ArrayList<Int>?) {
                        hideLoading()
                        // An empty or null list shows the empty state instead of the grid.
                        if (ListUtils.isEmpty(t)) {
                            showEmpty()
                        } else {
                            levelList.clear()
                            showDataLayout()
                            t?.forEach {
                                val rechargeBean = RechargeBean()
                                rechargeBean.num = it
                                rechargeBean.selected = false
                                levelList.add(rechargeBean)
                            }
                            mRechargeLevelAdapter?.setNewData(levelList)
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        if (e is CommonsException) {
                            val errorMsg = e.msg
                            var errorCode = e.code
                            // A CommonsException with code 404 or 444 is routed to onFailure,
                            // which shows the empty layout. Any other error shows the error
                            // layout.
                            if (errorCode == 404 || errorCode == 444) {
                                onFailure(errorCode, errorMsg)
                                return
                            }
                        }
                        showError()
                    }

                })
    }

    /**
     * Sends the chosen amount and channel; the button is enabled only when neither is -1. On
     * success the returned order number goes to questSuccessPay; a null body shows 支付异常.
     */
    private fun addYandou() {
        showLoading()
        val questBody = RequestBody()
        questBody.chargeMoney = chargeMoney
        questBody.payChannelType = payChannelType
        NetQuestUtils.getInstance().api.addYanDou(GsonUtils.getQuestBody(questBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<PayEndBean>() {
                    override fun onSuccess(t: PayEndBean?) {
                        hideLoading()
                        if (t != null) {
                            questSuccessPay(t.orderNo)
                        } else {
                            showMsg("支付异常")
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
     * Builds the same request body as addYandou but sends it through createCharge with a Retrofit
     * callback instead of Rx. A transport failure shows 支付失败, and a null response body shows 支付异常.
     */
    private fun questPay() {
        showLoading()
        val questBody = RequestBody()
        questBody.chargeMoney = chargeMoney
        questBody.payChannelType = payChannelType
        NetQuestUtils.getInstance().api.createCharge(GsonUtils.getQuestBody(questBody)).enqueue(object : Callback<PayEndBean> {
            override fun onFailure(call: Call<PayEndBean>, t: Throwable) {
                hideLoading()
                showMsg("支付失败")
            }

            override fun onResponse(call: Call<PayEndBean>, response: Response<PayEndBean>) {
                hideLoading()
                val payBean = response.body()
                if (payBean != null) {
                    questSuccessPay(payBean.orderNo)
                } else {
                    showMsg("支付异常")
                }
            }

        })
    }

    /**
     * Asks the server whether the order was paid. orderNo is asserted with !!, so a null order
     * number throws before the request is built. Only a successful result shows 支付成功 and finishes
     * the activity. Failures just hide the loading indicator after the base subscriber's handling
     * runs.
     */
    private fun questSuccessPay(orderNo: String?) {
        showLoading()
        NetQuestUtils.getInstance().api.isPaySuccess(orderNo!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        showMsg("支付成功")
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
