/*
 * Loads the home index from the network, turns each returned classify record into a tab title, and
 * shows one child page per title in a ViewPager with a MagicIndicator tab strip above it. The
 * titles list is shared state: a successful response clears and refills it before initFragment
 * runs, and the navigator adapter reads it for tab count and text. The fragment registers on the
 * default EventBus in onCreateView and unregisters in onDestroyView. While registered, a refresh
 * event re-runs the request. The pager, empty view and error view are switched by showDataLayout,
 * showEmpty and showError.
 */
package com.ixvalin.gubang.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.adapter.viewpager.CommenViewPagerAdapter
import com.ixvalin.gubang.adapter.viewpager.ScaleTransitionPagerTitleView
import com.ixvalin.gubang.base.BaseFragment
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.HomeBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

import net.lucode.hackware.magicindicator.MagicIndicator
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

class MainFragment : BaseFragment() {

    companion object {

        fun newInstance(): MainFragment {
            return MainFragment();
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration is paired with the unregister in onDestroyView, so each view lifetime
        // registers once; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView() {
        initClick()

    }

    private fun initClick() {
        view?.findViewById<ImageView?>(R.id.img_search)?.setOnClickListener {
            // context!! throws if the click arrives after the fragment is detached.
            SearchActivity.start(context!!, ConstantsConfig.SEARCH_ARTICAL_POSITION)
        }
    }

    override fun initData() {
        questData()

    }

    /**
     * Position i in this list is tab i and child page i; it is replaced on each successful load.
     */
    private val titles: ArrayList<String> = ArrayList()
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainEvent(msg: MessageEvent) {
        // Only WHAT_REFRESH_MAIN triggers a reload; every other event is ignored.
        when (msg.what) {
            msg.WHAT_REFRESH_MAIN -> {
                questData()
            }
            else -> {
            }
        }
    }

    fun initFragment(homeBean: HomeBean) {
        var fragments: ArrayList<Fragment> = ArrayList()
        // When the child manager already holds fragments, those are reused in manager order and
        // homeBean is not applied to them; new pages are built only when it holds none, e.g. 3
        // titles give pages with indices 0, 1, 2.
        val cacheFragmentList = childFragmentManager.fragments
        when {
            // Reuse fragments already held by the child fragment manager
            cacheFragmentList != null && cacheFragmentList.size > 0 -> {
                for (tempFragment in cacheFragmentList) {
                    fragments.add(tempFragment)
                }
            }
            else -> titles.forEachIndexed { i, _ ->
                fragments.add(MainViewPagerFragment.newInstance(i, homeBean))
            }
        }

        // An existing adapter is kept as is, so the fragments list above only reaches the pager on
        // the first setup.
        var viewPagerAdapter: PagerAdapter? = view!!.findViewById<ViewPager>(R.id.view_pager).adapter
        if (viewPagerAdapter == null) {
            viewPagerAdapter = CommenViewPagerAdapter(childFragmentManager, fragments)
        }
        view!!.findViewById<ViewPager>(R.id.view_pager).adapter = viewPagerAdapter
        // The navigator is rebuilt on every load so the tab count follows the current titles size.
        initMagicIndicator()
    }

    private fun initMagicIndicator() {

        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed width set on the next line, 10dp
                // converted to pixels.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!, R.color.login_btn_color))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val clipPagerTitleView = ScaleTransitionPagerTitleView(context)
                // index runs from 0 to getCount() - 1, which is titles.size - 1, so this lookup
                // stays in range while titles is unchanged.
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                clipPagerTitleView.textSize = 16f
                clipPagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.c_ff5A5A5A)
                clipPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.login_btn_color)
                // Tapping tab i moves the pager to page i, matching the order of titles and pages.
                clipPagerTitleView.setOnClickListener { view!!.findViewById<ViewPager>(R.id.view_pager).currentItem = index }
                return clipPagerTitleView
            }

            override fun getCount(): Int {
                return titles.size
            }
        }
        view!!.findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Binding makes pager scrolls and page changes drive the indicator position.
        ViewPagerHelper.bind(view?.findViewById(R.id.magic_indicator), view?.findViewById(R.id.view_pager))
    }

    private fun questData() {
        showLoading()
        // The subscription is added to mDisposables from the base class as soon as it starts.
        NetQuestUtils.getInstance().api.index().compose(RxRequest.handleResult())
            .doOnSubscribe { mDisposables.add(it) }
            .subscribe(object : Rx2CommonsSubscriber<HomeBean>() {
                override fun onSuccess(homeBean: HomeBean?) {
                    hideLoading()
                    // The response counts as empty when the bean, its classify page, or the page's
                    // records (judged by ListUtils.isEmpty) is missing.
                    if (homeBean?.zlArticleClassifyPage == null || ListUtils.isEmpty(homeBean.zlArticleClassifyPage?.records)) {
                        showEmpty()
                    } else {
                        titles.clear()
                        homeBean.zlArticleClassifyPage?.records?.forEach {
                            // A null name becomes an empty title, so the title count always equals
                            // the record count.
                            titles.add(it.name ?: "")
                        }
                        // The pager is made visible before its adapter and tabs are set up.
                        showDataLayout()
                        initFragment(homeBean)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    // A failure shows the empty view, not the error view with its retry button.
                    super.onFailure(errorCode, errorMsg)
                    hideLoading()
                    showEmpty()

                }

                override fun onError(throwable: Throwable) {
                    hideLoading()
                    // Only a CommonsException with code 404 or 444 goes to the empty view and
                    // closes the screen; every other error shows the retry view.
                    if (throwable is CommonsException) {
                        val msg = throwable.msg
                        val code = throwable.code
                        // For 404/444 the screen is closed after a short delay
                        if (code == 404 || code == 444) {
                            onFailure(code, msg)
                            if (!activity!!.isFinishing) {
                                // The finish is posted on the search image, so if that view is
                                // gone no close is scheduled; after 1500 ms the host activity is
                                // finished.
                                view?.findViewById<ImageView?>(R.id.img_search)?.postDelayed(Runnable {
                                    activity!!.finish()
                                }, 1500)
                            }
                            return
                        }
                        showError()
                    } else {
                        showError()
                    }
                }
            })
    }


    fun showEmpty() {
        // Nothing changes while the host activity is finishing; if there is no activity, the safe
        // calls on view still run.
        if (activity != null && activity!!.isFinishing) {
            return
        }
        view?.findViewById<ViewPager?>(R.id.view_pager)?.visibility = View.GONE
        view?.findViewById<CommonErrorView?>(R.id.base_error_layout)?.visibility = View.GONE
        view?.findViewById<CommonEmptyView?>(R.id.base_empty_layout)?.visibility = View.VISIBLE
    }

    fun showError() {
        if (activity != null && activity!!.isFinishing) {
            return
        }
        view?.findViewById<ViewPager?>(R.id.view_pager)?.visibility = View.GONE
        view?.findViewById<CommonErrorView?>(R.id.base_error_layout)?.visibility = View.VISIBLE
        view?.findViewById<CommonEmptyView?>(R.id.base_empty_layout)?.visibility = View.GONE
        // The retry button re-runs the same request, which shows loading again.
        view?.findViewById<CommonErrorView?>(R.id.base_error_layout)?.setBtnClickListener {
            questData()
        }
    }


    fun showDataLayout() {
        if (activity != null && activity!!.isFinishing) {
            return
        }
        view?.findViewById<ViewPager?>(R.id.view_pager)?.visibility = View.VISIBLE
        view?.findViewById<CommonErrorView?>(R.id.base_error_layout)?.visibility = View.GONE
        view?.findViewById<CommonEmptyView?>(R.id.base_empty_layout)?.visibility = View.GONE
    }


    override fun onDestroyView() {
        // Unregistering here mirrors the register in onCreateView, so no refresh event reaches a
        // fragment without a view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


}
