/*
 * Shows the detail page of one column, named by an integer id from the launching intent. It loads
 * the column's header from the network, hosts three tabbed fragment pages and drives the subscribe
 * and cancel buttons. loadData reads the id first, then builds the pages, wires the clicks and
 * requests the detail. setData then sets isFree and the button layout from the response. EventBus
 * events, received between onCreate and onDestroy, either switch the buttons directly or trigger a
 * reload. Free subscribe and cancel requests re-fetch the detail on success, while paid ordering
 * goes to a separate screen.
 */
package com.ixvalin.gubang.activity.specialcolumn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ToolBarUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.adapter.viewpager.CommenViewPagerAdapter
import com.ixvalin.gubang.adapter.viewpager.ScaleTransitionPagerTitleView
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.zlDetailBean
import com.ixvalin.gubang.fragment.specialcolmn.ArticleSpecialFragment
import com.ixvalin.gubang.fragment.specialcolmn.DynamicSpecialFragment
import com.ixvalin.gubang.fragment.specialcolmn.QuestionSpecialFragment
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_special_detail.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpecialColumnDetailActivity : BaseActivity() {

    companion object {

        val EXTRA_BUNDLE = "extra_bundle"

        /**
         * Intent extra key under which start stores the column id and initReceive reads it back.
         */
        val EXTRA_ZL_ID = "extra_zl_id"

        /**
         * Puts the id in as an Int extra; if the extra is absent, initReceive reads 0.
         */
        fun start(context: Context, zlID: Int) {
            val intent = Intent(context, SpecialColumnDetailActivity::class.java)
            intent.putExtra(EXTRA_ZL_ID, zlID)
            context.startActivity(intent)
        }
    }

    /**
     * Stays false until setData reads zlType, so a tap on the order button before the detail
     * response arrives takes the paid path, and the cancel button does nothing.
     */
    private var isFree = false

    private val titles = arrayOf("文章", "微评", "问答")

    /**
     * Nullable only because initReceive reads it through intent?, and later code unwraps it with
     * !!. It starts at 0, so code that runs before initReceive sees id 0.
     */
    private var zlId: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy marks the span in which onMessageEvent
        // can be called.
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_special_detail
    }

    override fun getChildContentLayoutId(): Int {
        return 0
    }

    override fun initView() {
        // The translucent status flag lets the layout draw under the status bar; the toolbar
        // helper is then given the app bar, the toolbar and the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        ToolBarUtils.setWhiteStatusBar(window, false)
        ToolBarUtils.setToolBarAlPha(this,
                ContextCompat.getColor(this, R.color.white),
                findViewById(R.id.AppFragment_AppBarLayout),
                findViewById(R.id.AppFragment_Toolbar),
                window)
    }

    override fun loadData() {
        // Order matters: initReceive must set zlId before initFragment passes it to the pages and
        // questDetailData sends it, or both would use the initial 0.
        initReceive()
        initFragment()
        initClick()
        questDetailData()
    }

    private fun initClick() {
        img_back?.setOnClickListener { finish() }
        tv_order?.setOnClickListener {
            // An empty session id is treated as signed out, so the user is sent to sign in and no
            // order is attempted.
            if (TextUtils.isEmpty(SpUtils.sessionId)) {
                SignInActivity.start(this, Bundle())
                return@setOnClickListener
            }
            if (isFree)
                questFreeOrder(zlId)
            else {
                questOrder(zlId)
            }
        }
        img_detail_order?.setOnClickListener {
            // Passes the isFree value from the last detail response.
            SpecialInfoActivity.start(this, zlId!!, isFree)
        }
        tv_cancel_order?.setOnClickListener {
            // Only a free column is unsubscribed from here; for a paid column the tap has no
            // effect.
            if (isFree)
                questCancelFreeOrder(zlId)
        }
    }

    private fun initReceive() {
        // getIntExtra returns 0 when the extra is missing, so zlId is only null if intent itself
        // is null.
        zlId = intent?.getIntExtra(EXTRA_ZL_ID, 0)
    }

    /**
     * Runs on the main thread because every branch touches views or starts a request whose
     * callbacks update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        when {
            // For subscription events the exact message text picks the layout. The success text
            // shows the subscribed layout. The not-subscribed text shows the order button only for
            // a paid column, while a free column keeps the subscribed layout. Any other text
            // changes nothing.
            msg.what == msg.WHAT_SPECIAL_ORDER -> when {
                msg.msg == "订阅成功" -> {
                    tv_order?.visibility = View.GONE
                    tv_cancel_order?.visibility = View.VISIBLE
                    img_detail_order?.visibility = View.VISIBLE
                }
                msg.msg == "专栏未订阅" -> {
                    if (!isFree) {
                        tv_order?.visibility = View.VISIBLE
                        tv_cancel_order?.visibility = View.GONE
                        img_detail_order?.visibility = View.GONE
                    }else{
                        tv_order?.visibility = View.GONE
                        tv_cancel_order?.visibility = View.VISIBLE
                        img_detail_order?.visibility = View.VISIBLE
                    }
                }
            }
            // A refresh event re-fetches the detail, which re-runs setData and so rebuilds isFree
            // and the button layout.
            msg.what == msg.WHAT_REFRESH_MAIN -> questDetailData()
        }
    }

    private fun questDetailData() {
        val api = NetQuestUtils.getInstance().api
        // A null success body leaves the screen as it is. A server failure switches to the empty
        // state and a transport error to the error state, both after the base subscriber's own
        // handling.
        api.zlDetail(zlId!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<zlDetailBean>() {
                    override fun onSuccess(t: zlDetailBean?) {
                        if (t != null) {
                            showDataLayout()
                            setData(t)
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showError()
                    }
                })
    }

    private fun setData(zlBean: zlDetailBean) {
        val detail = zlBean.zl
        if (detail != null) {
            // Image loads are skipped while the activity is finishing, since the response can
            // arrive after closing has begun; the text fields are still set.
            if (!isFinishing) {
                GlideUtils.loadPlaceImage(this, detail.avatarUrl, img_hot_second,
                        ContextCompat.getDrawable(this, R.mipmap.icon_head_simple),
                        ContextCompat.getDrawable(this, R.mipmap.icon_head_simple)
                )
                GlideUtils.loadPlaceImage(this, detail.backgroundCover, img_bg,
                        ContextCompat.getDrawable(this, R.mipmap.icon_detail_simple),
                        ContextCompat.getDrawable(this, R.mipmap.icon_detail_simple)
                )
            }
            tv_user_name?.text = detail.name
            tv_detail?.text = detail.slogan
            // The number is inserted as-is, so a null sacNum shows as the literal text null after
            // the label.
            tv_no?.text = "从业资格证编号: ${detail.sacNum}"
            // zlType 2 marks a free column
            isFree = zlBean.zl?.zlType != null && zlBean.zl?.zlType == 2
            // A subscribed column (zlSubscribeType 2, free or paid) shows the subscribed layout:
            // cancel button and info icon, with the order button hidden.
            if (zlBean.zl?.zlSubscribeType == 2) {
                tv_order?.visibility = View.GONE
                tv_cancel_order?.visibility = View.VISIBLE
                img_detail_order?.visibility = View.VISIBLE
            } else {
                tv_order?.visibility = View.VISIBLE
                tv_cancel_order?.visibility = View.GONE
                img_detail_order?.visibility = View.GONE
            }
        }
    }

    /**
     * The loading view is hidden on each of the three outcomes. On success the buttons are not
     * toggled locally: the detail is re-fetched, so setData applies the server's subscription
     * state.
     */
    private fun questFreeOrder(id: Int?) {
        showLoading()
        val api = NetQuestUtils.getInstance().api
        api.subscribeForFree(id!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        ToastUtils.showShort(this@SpecialColumnDetailActivity, "免费订阅成功")
                        questDetailData()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    /**
     * Mirrors questFreeOrder: loading is hidden on every outcome and success re-fetches the detail
     * so the layout follows the server.
     */
    private fun questCancelFreeOrder(id: Int?) {
        showLoading()
        val api = NetQuestUtils.getInstance().api
        api.unsubscribeForFree(id!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        ToastUtils.showShort(this@SpecialColumnDetailActivity, "退订成功")
                        questDetailData()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    private fun initFragment() {
        val fragments = ArrayList<Fragment>()
        // After a configuration change, the fragment manager already holds the restored pages.
        // Reusing them, in the manager's order, keeps the pager on those instances instead of
        // adding a second set.
        val cacheFragmentList = supportFragmentManager.fragments
        if (cacheFragmentList != null && cacheFragmentList.size > 0) {
            cacheFragmentList.forEach {
                fragments.add(it)
            }
        } else {
            // Indices 0, 1 and 2 map to the three titles in order, and each page gets its index
            // and the column id.
            for ((index) in titles.withIndex()) {
                when (index) {
                    0 -> fragments.add(ArticleSpecialFragment.newInstance(index, zlId!!))
                    1 -> fragments.add(DynamicSpecialFragment.newInstance(index, zlId!!))
                    2 -> fragments.add(QuestionSpecialFragment.newInstance(index, zlId!!))
                }
            }
        }
        // An adapter that is already set is kept, and the freshly built list is then not used.
        var viewPagerAdapter: PagerAdapter? = view_pager.adapter
        if (viewPagerAdapter == null) {
            viewPagerAdapter = CommenViewPagerAdapter(supportFragmentManager, fragments)
        }
        view_pager.adapter = viewPagerAdapter
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // The tab count comes from titles, so titles and the page list must stay the same
            // length or tabs and pages fall out of step.
            override fun getCount(): Int = titles.size

            override fun getTitleWeight(context: Context?, index: Int): Float {
                // Equal weights split the bar evenly among the three titles.
                return 2.0f
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                // With MODE_EXACTLY the underline stays 10dp wide whatever the title width.
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!, R.color.login_btn_color))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val clipPagerTitleView = ScaleTransitionPagerTitleView(context)
                val padding = UIUtil.dip2px(context, 40.0)
                clipPagerTitleView.setPadding(padding, 0, padding, 0)
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.textSize = 16F
                clipPagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.tab_unselected_text_color)
                clipPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.login_btn_color)
                // A tap on a title moves the pager; ViewPagerHelper.bind below makes swipes move
                // the indicator in return.
                clipPagerTitleView.setOnClickListener { view_pager.currentItem = index }
                return clipPagerTitleView
            }
        }
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager)
        // The page opens on the second tab, index 1, rather than the first.
        view_pager?.currentItem = 1
    }

    private fun questOrder(id: Int?) {
        // Paid subscriptions make no request here; the column id is handed to the order screen.
        RechargeZlOrderActivity.start(this, zlId!!)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity while its
        // views are torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
