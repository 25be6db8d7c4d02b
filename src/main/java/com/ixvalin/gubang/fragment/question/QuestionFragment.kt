/*
 * Builds the question screen: a tab bar over a ViewPager with one page per category fetched from
 * the server. initView requests the categories. On success, the category names fill titles, and
 * initFragment sets up the pages, either reused from childFragmentManager or newly made.
 * initMagicIndicator then builds the tabs from titles. While the view exists, the fragment listens
 * on EventBus, where a WHAT_SELECT_MY_QUESTION event switches the pager to the tab titled "我的".
 * The search and add buttons open other screens, and adding requires a stored session id.
 */
package com.ixvalin.gubang.fragment.question

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.question.AddQuestionActivity
import com.ixvalin.gubang.adapter.viewpager.CommenViewPagerAdapter
import com.ixvalin.gubang.adapter.viewpager.ScaleTransitionPagerTitleView
import com.ixvalin.gubang.base.BaseFragment
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.home.ResponseBase
import com.ixvalin.gubang.bean.home.zlArticleClassify
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import kotlinx.android.synthetic.main.fragment_question.*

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

class QuestionFragment : BaseFragment() {
    companion object {
        fun newInstance(): QuestionFragment {
            return QuestionFragment()
        }
    }

    /**
     * Tab labels in the same order as the fetched records. The tab count is titles.size, and tab i
     * selects pager page i.
     */
    val titles = arrayListOf<String>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration here is balanced by the unregister in onDestroyView, so events reach this
        // fragment only while its view exists.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.fragment_question

    override fun initView() {
        questTitleData()
        initClick()
    }

    private fun questTitleData() {
        // The subscription is added to the inherited mDisposables when it starts.
        NetQuestUtils.getInstance().api.classifyQuestion()
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<ResponseBase<ArrayList<zlArticleClassify>>>() {
                    override fun onSuccess(t: ResponseBase<ArrayList<zlArticleClassify>>?) {
                        hideLoading()
                        // A null or empty record list leaves titles and the pager unchanged.
                        // hideLoading still runs in every outcome.
                        if (!ListUtils.isEmpty(t?.records)) {
                            titles.clear()
                            // A null name becomes an empty string, so titles keeps one entry per
                            // record and stays index-aligned with the pages.
                            t?.records!!.forEach { zl -> titles.add(zl.name ?: "") }
                            initFragment(t?.records)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        // This is a linear search in which the first tab titled "我的" wins. If no tab matches,
        // nothing happens, and the safe call makes this a no-op when the view is gone.
        if (msg.what == msg.WHAT_SELECT_MY_QUESTION) {
            for (i in 0 until titles.size) {
                if (titles[i] != null && titles[i] == "我的") {
                    view_pager?.currentItem = i
                    return
                }
            }
        }
    }

    private fun initClick() {
        img_search?.setOnClickListener {
            SearchActivity.start(context!!, ConstantsConfig.SEARCH_QUESTION_POSITION)
        }
        img_question_add?.setOnClickListener {
            // The user counts as signed in only when a non-empty session id is stored. Otherwise
            // the sign-in screen opens and the add screen does not.
            if (TextUtils.isEmpty(SpUtils.getSessionId()))/*未登录*/ {
                SignInActivity.start(activity!!, Bundle())
                return@setOnClickListener
            } else {
                AddQuestionActivity.start(activity!!)
            }
        }
    }

    override fun initData() {

    }


    private fun initFragment(titleList: ArrayList<zlArticleClassify>?) {
        val fragments = arrayListOf<Fragment>()
        // When the child manager already holds fragments, those are reused as pages in the
        // manager's order and titleList is not read. In that case, the page count comes from the
        // cached fragments rather than from the records.
        val cacheFragmentList = childFragmentManager.fragments
        if (cacheFragmentList != null && cacheFragmentList.size > 0) {
            for (tempFragment in cacheFragmentList)
                fragments.add(tempFragment)
        } else {
            titleList?.let {
                // Each new page gets its index and its category record.
                titleList.forEachIndexed { index, item ->
                    fragments.add(QuestionViewPagerFragment.newInstance(index, item))
                }
            }
        }
        // An adapter already set on view_pager is kept. A new CommenViewPagerAdapter is built from
        // fragments only when none exists.
        var viewPagerAdapter: PagerAdapter? = view_pager.adapter
        if (viewPagerAdapter == null) {
            viewPagerAdapter = CommenViewPagerAdapter(childFragmentManager, fragments)
        }
        view_pager.adapter = viewPagerAdapter
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        // A new navigator is built on every call, so each successful response rebuilds the tabs
        // from the current titles.
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val clipPagerTitleView = ScaleTransitionPagerTitleView(context)
                // index runs from 0 until getCount, which is titles.size, so this lookup stays in
                // range.
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.textSize = 16.0f
                clipPagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.tab_unselected_text_color)
                clipPagerTitleView.selectedColor = ContextCompat.getColor(context!!, R.color.login_btn_color)
                clipPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping a tab moves the pager. ViewPagerHelper.bind below handles the
                        // other direction, so paging moves the indicator.
                        view_pager.currentItem = index
                    }
                })
                return clipPagerTitleView
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY makes the underline a fixed 10dp wide, set on the next line,
                // instead of matching the tab width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setLineWidth(UIUtil.dip2px(context, 10.0).toFloat())
                indicator.setColors(ContextCompat.getColor(context!!, R.color.login_btn_color))
                return indicator
            }
        }
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager)
    }


    override fun onDestroyView() {
        // Unregistering here mirrors the register in onCreateView, so a recreated view does not
        // register this fragment twice.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


}
