/*
 * Shows the user's messages in two swipeable tabs, comment messages and system messages, each
 * backed by a MsgPagerFragment. loadData builds the fragment list and the ViewPager adapter.
 * initMagicIndicator then builds a tab strip from the same titles and binds it to the pager. The
 * titles array therefore sets both the tab labels and, when fragments are created fresh, the page
 * count. Pressing back posts a refresh MessageEvent before closing.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View

import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.viewpager.CommenViewPagerAdapter
import com.ixvalin.gubang.adapter.viewpager.ScaleTransitionPagerTitleView
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.fragment.MsgPagerFragment

import android.support.v4.content.ContextCompat

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

import org.greenrobot.eventbus.EventBus

//我的消息
class MyMessageActivity : BaseActivity() {
    companion object {
        val EXTRA_BUNDLE = "extra_bundle"
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, MyMessageActivity::class.java)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }

    }

    /**
     * The position in this array is both the index passed to MsgPagerFragment.newInstance and the
     * tab label index, so reordering it changes which fragment each tab shows.
     */
    val titles = arrayOf("评论消息", "系统消息")

    override fun getLayoutId(): Int {
        return -1
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_my_message
    }

    override fun initView() {
        mTitleView?.setTitle("我的消息")
        mTitleView?.setLeftClick(object : View.OnClickListener {
            override fun onClick(it: View) {
                onBackPressed()
            }
        })
    }

    override fun loadData() {
        initReceive()
        initFragment()
    }

    private fun initReceive() {

    }

    private fun initFragment() {
        var fragments = ArrayList<Fragment>()
        // Fragments the manager already holds, for example ones restored after the activity is
        // recreated, are reused in the manager's order instead of being created again.
        var cacheFragmentList = supportFragmentManager.fragments
        if (cacheFragmentList != null && cacheFragmentList.size > 0) {
            for (tempFragment in cacheFragmentList) {
                fragments.add(tempFragment)
            }
        } else {
            // Otherwise one fragment is created per title, with indices 0 and 1.
            for (i in titles.indices) {
                fragments.add(MsgPagerFragment.newInstance(i))
            }
        }

        var viewPagerAdapter = findViewById<ViewPager>(R.id.view_pager).adapter
        // A pager that already has an adapter keeps it; a new CommenViewPagerAdapter is built only
        // when none is set.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = CommenViewPagerAdapter(supportFragmentManager, fragments)
        }
        findViewById<ViewPager>(R.id.view_pager).adapter = viewPagerAdapter
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        var navigator = CommonNavigator(this)
        // Adjust mode makes the two titles share the strip's width instead of scrolling.
        navigator.setAdjustMode(true)
        navigator?.setAdapter(object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = titles[index]
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.tab_unselected_text_color)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context!!, R.color.login_btn_color)
                // Tapping a title moves the pager to that tab's page.
                simplePagerTitleView.setOnClickListener({
                    findViewById<ViewPager>(R.id.view_pager).currentItem = index
                })
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                return titles.size

            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed 10dp width instead of matching the
                // title's width.
                indicator?.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator?.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator?.setColors(ContextCompat.getColor(context!!, R.color.login_btn_color))
                return indicator
            }
        })
        findViewById<MagicIndicator>(R.id.magic_indicator).setNavigator(navigator)
        // Binding forwards the pager's scroll and selection events to the indicator, so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<ViewPager>(R.id.view_pager))
    }

    override fun onBackPressed() {
        // As on the points screen, a WHAT_REFRESH_MINE event is posted on the default EventBus
        // before the activity closes.
        var msgEvent = MessageEvent()
        msgEvent.what = msgEvent.WHAT_REFRESH_MINE
        EventBus.getDefault().post(msgEvent)
        super.onBackPressed()
    }
}
