/*
 * Runs a subscription checkout screen for one item whose int id arrives in the launching intent.
 * It loads the item's detail and shows a grid of price levels, an optional discount banner, an
 * optional experience offer and a consent line for the agreements. The current choice lives in
 * shared fields (chargeMoney, chargeMonth, type, typeId, productId). The level grid, the
 * experience offer and setData all overwrite these fields, and the pay-type popup reads them when
 * it calls AliPayHelper or WXPayHelper. Payment results come back as EventBus messages: an Ali
 * result is queried at once, while a WX result is only flagged and then queried in the next
 * onResume.
 */
package com.ixvalin.gubang.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.specialcolumn.SpecialInfoActivity
import com.ixvalin.gubang.adapter.mine.RechargeMonthLevelAdapter
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.zlDetailBean
import com.ixvalin.gubang.fragment.MineFragment
import com.ixvalin.gubang.helper.pay.AliPayHelper
import com.ixvalin.gubang.helper.pay.WXPayHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.PayTypeWindow
import com.ixvalin.gubang.pop.ProvoWindow
import com.ixvalin.gubang.utils.SpUtils

import kotlinx.android.synthetic.main.activity_zl_recharge.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeZlOrderActivity : BaseActivity() {

    /**
     * Read from the intent in initReceive, and 0 if the extra is absent; questData dereferences it
     * with !!, so initReceive must run before questData.
     */
    private var zlId: Int? = 0
    private var zlBean: zlDetailBean? = null
    private var payTypePop: PayTypeWindow? = null
    /**
     * Set when a WX pay event arrives and cleared once onResume has queried the order, so each
     * received event leads to one query.
     */
    var hasPayWX = false
    var hasPayALI = false
    private var provoPop: ProvoWindow? = null
    private var mRechargeLevelAdapter: RechargeMonthLevelAdapter? = null
    /**
     * Holds either the chosen level's discountPrice or the experience offer's money, whichever was
     * picked last, and is what tv_price shows.
     */
    private var chargeMoney: Number? = 0
    private var chargeType: Int? = -1
    /**
     * Months of the current choice, -1 until setData finds a default level or the user picks one;
     * it feeds the period label, so with no choice the label reads "-1个月".
     */
    private var chargeMonth: Int? = -1
    private var enMoney: Int = 0
    private var hasDiscount = false
    /**
     * True only while the experience offer is the chosen option; tapping a price level resets it
     * to false.
     */
    private var discountSelected = false
    private var evaluateResult: String? = ""
    private var evaluateTime: String? = ""
    /**
     * type, typeId and productId are the pay parameters handed to both pay helpers; a null value
     * becomes 0 at call time.
     */
    private var type: Int? = null
    private var typeId: Int? = null
    private var productId: Int? = null
    /**
     * Holds the order number from the pay event that arrived last, whether WX or Ali.
     */
    private var wxOrderNo: String? = ""

    companion object {
        val EXTRA_ZL_ID = "extra_zl_id"
        /**
         * initReceive reads this extra back and uses 0 as its default.
         */
        fun start(context: Context, zlID: Int) {
            val intent = Intent(context, RechargeZlOrderActivity::class.java)
            intent.putExtra(EXTRA_ZL_ID, zlID)
            context.startActivity(intent)
        }
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_zl_recharge
    }

    override fun getLayoutId(): Int {
        return -1
    }

    override fun initView() {
        mTitleView?.setTitle("订阅")
        initProvoView()
        initPop()
        initClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity registers here and unregisters in onDestroy, so onMessageEvent also gets
        // pay results that arrive while the screen is in the background.
        EventBus.getDefault().register(this)
    }

    private fun initPop() {
        payTypePop = PayTypeWindow.newInstance(this, true)
        provoPop = ProvoWindow.newInstance(this, true)
        payTypePop?.setOnConfirmClickListener(object : PayTypeWindow.OnConfirmClickListener {
            override fun onConfirmClick(payType: Int) {
                // Quick repeated taps are dropped, so one confirm does not start two payments.
                if (ClickUtils.isFastDoubleClick()) return
                if (payType == 1) {
                    // Builds the period label: 12 months becomes "1年" and any other count becomes
                    // "<n>个月", so chargeMonth 3 gives "3个月". A payType other than 1 or 2 does
                    // nothing.
                    AliPayHelper.getInstance(this@RechargeZlOrderActivity).getPayParams(type ?: 0, typeId ?: 0, productId ?: 0, zlId ?: 0, "${if (chargeMonth == 12) "1年" else "${chargeMonth}个月"}")
                } else if (payType == 2) {
                    WXPayHelper.getInstance(this@RechargeZlOrderActivity)
                        .getPayParams(type ?: 0, typeId ?: 0, productId ?: 0, zlId ?: 0, "${if (chargeMonth == 12) "1年" else "${chargeMonth}个月"}")
                }
            }
        })

        provoPop?.setOnConfirmClickListener(object : ProvoWindow.OnConfirmClickListener {
            override fun onConfirmClick() {
                // Accepting in the consent popup ticks the checkbox, so the next pay tap skips
                // that popup. The pay-type popup then opens 400 ms later rather than at once.
                cb_provo?.isChecked = true
                rl_provo?.postDelayed({
                    payTypePop?.showAtBottom(window.decorView, "")
                }, 400)
            }
        })
    }

    private fun initProvoView() {
        // The span offsets index this exact text. 0–7 is the lead-in before the first 《, 7–17 is
        // the first bracketed title with both brackets, 17–18 is 和, and 18–35 runs from the second
        // 《 to the end. Any change to the text means recounting these offsets.
        val spannableString = SpannableStringBuilder("我已阅读并同意《证券投资顾问协议》和《大摩证券投资顾问业务风险揭示书》")
        val forcegroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.c_969696))
        spannableString.setSpan(forcegroundColorSpan, 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.c_1F86FF))
        spannableString.setSpan(colorSpan, 7, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val agreementSpan = object : ClickableSpan() {
            // Keeps the link text blue and removes the underline that a ClickableSpan draws by
            // default.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.c_1F86FF)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                //协议
                Provo1Activity.start(this@RechargeZlOrderActivity, null)
            }
        }
        spannableString.setSpan(agreementSpan, 7, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val forcegroundColorSpan2 = ForegroundColorSpan(resources.getColor(R.color.c_969696))
        spannableString.setSpan(forcegroundColorSpan2, 17, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.c_1F86FF))
        spannableString.setSpan(colorSpan2, 18, 35, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val agreement2Span = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.c_1F86FF)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                //协议
                ProvoDaMoActivity.start(this@RechargeZlOrderActivity, null)
            }
        }
        spannableString.setSpan(agreement2Span, 18, 35, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpans never receive taps, and the transparent
        // highlight stops a tapped span from flashing a background.
        tv_provo.movementMethod = LinkMovementMethod.getInstance()
        tv_provo.highlightColor = (ContextCompat.getColor(this, R.color.transparent))
        tv_provo.text = spannableString
    }

    private fun initClick() {
        tv_recharge_num?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ClickUtils.isFastDoubleClick()) return
                // If consent is not ticked, the tap goes through provoPop, whose confirm ticks the
                // box and then opens the pay-type popup.
                if (cb_provo?.isChecked == true) {
                    payTypePop?.showAtBottom(window.decorView, "")
                } else {
                    provoPop?.showAtBottom(window.decorView, "")
                }
            }
        })

        rl_evaluation?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The stored evaluation flag, which setData sets from tqStatus, decides the
                // target. If set, the last result and its formatted time are opened; otherwise a
                // new evaluation starts.
                if (SpUtils.getHasEvaluation() == true) {
                    val bundle = Bundle()
                    bundle.putString(MineFragment.EVALUATION_RESULT, evaluateResult)
                    bundle.putString(MineFragment.EVALUATION_CREATE_TIME, evaluateTime)
                    RiskEvaluationResultActivity.start(this@RechargeZlOrderActivity, bundle)
                } else {
                    RiskEvaluationActivity.start(this@RechargeZlOrderActivity, Bundle())
                }
            }
        })

        ll_discount?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Choosing the experience offer sets the pay params to type 6 with the offer id
                // and product 0. setDiscountSelect then clears the grid selection and copies in
                // the offer's money and duration.
                discountSelected = true
                setPayParams(6, zlBean?.experienceMarketing?.id ?: 0, 0)
                setDiscountSelect()
            }
        })
    }

    /**
     * Only stores the three values; nothing is sent until the pay-type popup is confirmed.
     */
    private fun setPayParams(type: Int, typeId: Int, prproductId: Int) {
        this.type = type
        this.typeId = typeId
        this.productId = prproductId
    }

    /**
     * Redraws the offer box for the current discountSelected value and always ends by refreshing
     * the price. Only the selected branch changes chargeMoney and chargeMonth; the unselected
     * branch keeps whatever the caller just set.
     */
    private fun setDiscountSelect() {
        if (discountSelected) {
            ll_discount?.background = ContextCompat.getDrawable(this, R.drawable.shape_recharge_selected)
            GlideUtils.loadPlaceImage(this, "", img_discount_select, ContextCompat.getDrawable(this, R.mipmap.icon_pay_celectd), ContextCompat.getDrawable(this, R.mipmap.icon_pay_celectd))
            mRechargeLevelAdapter?.data?.forEach {
                it.selected = false
            }
            mRechargeLevelAdapter?.notifyDataSetChanged()
            chargeMoney = zlBean?.experienceMarketing?.money
            chargeMonth = zlBean?.experienceMarketing?.duration
        } else {
            ll_discount?.background = ContextCompat.getDrawable(this, R.drawable.shape_recharge_unselected)
            GlideUtils.loadPlaceImage(this, "", img_discount_select, ContextCompat.getDrawable(this, R.mipmap.icon_pay_unselected), ContextCompat.getDrawable(this, R.mipmap.icon_pay_unselected))
        }
        setPriceText()
    }

    private fun initAdapter() {
        // This runs on every onResume and reattaches the layout manager and adapter. The adapter
        // instance is kept, so the loaded levels survive a return from the pay app.
        rv_recharge_level?.layoutManager = GridLayoutManager(this, 3)
        if (mRechargeLevelAdapter == null) {
            mRechargeLevelAdapter = RechargeMonthLevelAdapter()
        }
        rv_recharge_level?.adapter = mRechargeLevelAdapter
        mRechargeLevelAdapter?.setOnItemClickListener { adapter, view, position ->
            mRechargeLevelAdapter?.data?.forEach {
                it.selected = false
            }
            chargeMoney = mRechargeLevelAdapter?.data?.get(position)?.discountPrice
            chargeMonth = mRechargeLevelAdapter?.data?.get(position)?.month
            // After the loop above every item is false, so this line always sets the tapped item
            // to true. A second tap on the same level keeps it selected.
            mRechargeLevelAdapter?.data?.get(position)?.selected = mRechargeLevelAdapter?.data?.get(position)?.selected == false
            mRechargeLevelAdapter?.notifyDataSetChanged()
            // Cleared before setDiscountSelect, so the offer box redraws as unselected while the
            // chargeMoney and chargeMonth set above stay as they are.
            discountSelected = false
            setDiscountSelect()
            // With a discount offer the level is paid as type 5 with the discount id; without one
            // it is type 4 with id 0. Both carry the level's productId.
            if (hasDiscount) {
                setPayParams(5, zlBean?.discountMarketing?.id ?: 0, mRechargeLevelAdapter?.data?.get(position)?.productId ?: 0)
            } else {
                setPayParams(4, 0, mRechargeLevelAdapter?.data?.get(position)?.productId ?: 0)
            }
        }
    }

    private fun setPriceText() {
        // Shown as the level rows show it ("9.9", "499"); a null amount shows as "¥null".
        tv_price?.text = "¥${chargeMoney?.let { StringUtils.replaceLab(it.toString(), ".0") }}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        // An evaluation event refreshes both the label and the values that are later passed to the
        // result page.
        if (msg.what == msg.WHAT_SHOW_EVALUATION) {
            tv_evaluation_name?.text = msg.orderResult?.tqStatus
            evaluateResult = msg.orderResult?.tqStatus
            evaluateTime = DateUtils.str2Str(msg.orderResult?.lastTqTime, "yyyy年MM月dd日")
        } else if (msg.what == msg.WHAT_RECEIVE_WX_PAY) {
            hasPayWX = true
            wxOrderNo = msg.msg
        } else if (msg.what == msg.WHAT_RECEIVE_ALI_PAY) {
            hasPayALI = true
            wxOrderNo = msg.msg
            // hasPayALI was set just above, so every Ali event queries the order right away and
            // then clears the flag.
            if (hasPayALI) {
                AliPayHelper.getInstance(this).questOrderResult(wxOrderNo ?: "", "${if (chargeMonth == 12) "1年" else "${chargeMonth}个月"}", zlBean?.zl?.name ?: "")
                hasPayALI = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        initAdapter()
        // Queries the WX order once and clears the flag, so later resumes do not query it again.
        if (hasPayWX) {
            WXPayHelper.getInstance(this).questOrderResult(wxOrderNo ?: "", "${if (chargeMonth == 12) "1年" else "${chargeMonth}个月"}", zlBean?.zl?.name ?: "")
            hasPayWX = false
        }
    }

    override fun loadData() {
        initReceive()
        questData()
    }

    private fun initReceive() {
        zlId = intent?.getIntExtra(EXTRA_ZL_ID, 0)
    }

    /**
     * A null body and a failure both show the empty state; only a thrown error shows the error
     * state.
     */
    private fun questData() {
        showLoading()
        NetQuestUtils.getInstance()
            .api
            .zlDetail(zlId!!)
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<zlDetailBean?>() {
                override fun onSuccess(t: zlDetailBean?) {
                    hideLoading()
                    if (t != null) {
                        showDataLayout()
                        setData(t)
                    } else {
                        showEmpty()
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    hideLoading()
                    showEmpty()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                    showError()
                }

            })
    }

    private fun setData(bean: zlDetailBean) {
        zlBean = bean
        // The discount banner image goes into img_bg. Its title and description text show only
        // when appUrl is empty, so they stand in for a missing image.
        if (bean.discountMarketing != null) {
            type = 5
            hasDiscount = true
            rl_discount?.visibility = View.VISIBLE
            GlideUtils.loadPlaceImage(this, bean?.discountMarketing?.appUrl, img_bg, ContextCompat.getDrawable(this, R.mipmap.img_price_discount), ContextCompat.getDrawable(this, R.mipmap.img_price_discount))
            if (TextUtils.isEmpty(bean?.discountMarketing?.appUrl)) {
                tv_discount_flag_title?.visibility = View.VISIBLE
                tv_discount_flag_desc?.visibility = View.VISIBLE
                tv_discount_flag_title?.text = bean?.discountMarketing?.name
                tv_discount_flag_desc?.text = bean?.discountMarketing?.content
            } else {
                tv_discount_flag_title?.visibility = View.GONE
                tv_discount_flag_desc?.visibility = View.GONE
            }
        } else {
            type = 6
            hasDiscount = false
            rl_discount?.visibility = View.GONE
        }

        if (bean.experienceMarketing != null) {
            ll_discount?.visibility = View.VISIBLE
            tv_discount_price?.text = "¥ ${bean?.experienceMarketing?.money}"
            tv_discount_month?.text = "${bean?.experienceMarketing?.duration}个月"
            tv_discount_name?.text = bean?.experienceMarketing?.name
            tv_discount_desc?.text = bean?.experienceMarketing?.content
            tv_discount_time?.text = "${DateUtils.str2Str(bean?.experienceMarketing?.createTime, "yyyy.MM.dd")}-${DateUtils.str2Str(bean?.experienceMarketing?.endTime, "yyyy.MM.dd")}"
        } else {
            ll_discount?.visibility = View.GONE
        }

        GlideUtils.loadPlaceImage(this, bean?.zl?.avatarUrl, img_user_head, ContextCompat.getDrawable(this, R.mipmap.icon_head_simple), ContextCompat.getDrawable(this, R.mipmap.icon_head_simple))
        tv_user_name?.text = bean?.zl?.name
        tv_time?.text = bean?.zl?.slogan

        tv_evaluation_name?.text = bean?.tqStatus
        evaluateResult = bean?.tqStatus
        evaluateTime = DateUtils.str2Str(bean?.zl?.lastTqTime, "yyyy年MM月dd日")

        // Any status other than "未评级", null included, is stored as evaluated.
        when (bean?.tqStatus) {
            "未评级" -> SpUtils.setHasEvaluation(false)
            else -> SpUtils.setHasEvaluation(true)
        }

        // A level flagged defaultSelect == 1 starts selected and sets the price and months; if
        // several are flagged, the last one wins. discountStr is built even without a discount
        // offer and then reads "null折", while hasDiscount is false.
        bean.subscribePriceList?.forEach {
            if (it.defaultSelect == 1) {
                it.selected = true
                chargeMoney = it.discountPrice
                chargeMonth = it.month
            }
            it.hasDiscount = hasDiscount
            it.discountStr = "${zlBean?.discountMarketing?.discount}折"
        }
        // setData depends on initAdapter having created the adapter. If the adapter is still null,
        // the levels are not shown and no default level is found below.
        mRechargeLevelAdapter?.setNewData(bean.subscribePriceList ?: ArrayList())

        // Default pay params follow the selected price level, else the first one, if any
        val defaultLevel = mRechargeLevelAdapter?.data?.lastOrNull { it.selected == true } ?: mRechargeLevelAdapter?.data?.getOrNull(0)
        // With no levels at all, productId falls back to 0.
        if (hasDiscount) {
            setPayParams(5, zlBean?.discountMarketing?.id ?: 0, defaultLevel?.productId ?: 0)
        } else {
            setPayParams(4, 0, defaultLevel?.productId ?: 0)
        }
        // If no level had defaultSelect 1, chargeMoney keeps its value from before this call,
        // which is 0 on first load.
        setPriceText()

        // Any other subscribe type leaves the button text as the layout set it.
        when (bean?.zl?.zlSubscribeType) {
            1 -> tv_recharge_num?.text = "支付"
            2, 3 -> tv_recharge_num?.text = "续费"
        }
    }

    /**
     * Requires a non-null id and chargeMonth; a null chargeType is sent as 2. On success it posts
     * three events and then closes both this screen and SpecialInfoActivity.
     */
    private fun questOrder(id: Int?) {
        showLoading()
        NetQuestUtils.getInstance()
            .api
            .subscribeZl(id!!, chargeMonth!!, chargeType ?: 2)
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<Any?>() {
                override fun onSuccess(t: Any?) {
                    hideLoading()
                    showMsg("订阅成功")
                    val eventMsg = MessageEvent()
                    eventMsg.what = eventMsg.WHAT_SPECIAL_ORDER
                    eventMsg.msg = "订阅成功"
                    EventBus.getDefault().post(eventMsg)
                    val eventMsg2 = MessageEvent()
                    eventMsg2.what = eventMsg2.WHAT_ORDER_SUCCESS
                    eventMsg2.msg = "订阅成功"
                    EventBus.getDefault().post(eventMsg2)
                    val eventMsg3 = MessageEvent()
                    eventMsg3.what = eventMsg3.WHAT_REFRESH_MAIN
                    eventMsg3.msg = "订阅成功"
                    EventBus.getDefault().post(eventMsg3)
                    finish()
                    ActivityStackUtils.getInstance().finishActivity(SpecialInfoActivity::class.java)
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

    override fun onBackPressed() {
        // Back closes the pay-type popup first, then the consent popup, and finishes the screen
        // only when neither is showing.
        if (payTypePop != null && payTypePop?.isShowing == true) {
            payTypePop?.dismiss()
        } else if (provoPop != null && provoPop?.isShowing == true) {
            provoPop?.dismiss()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so the bus drops this instance when the activity
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }

}
