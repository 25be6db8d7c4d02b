/*
 * Provides a search screen whose input is broadcast over EventBus as MessageEvent to pages held in
 * a ViewPager, with a MagicIndicator tab strip bound to that pager. start puts the page index to
 * open in the intent. initView wires the text-change stream and raises the keyboard. loadData
 * reads the index, builds or reuses the page fragments and the adapter, sets up the tab strip and
 * then selects the page. Tapping a tab re-posts the last keyword, so the page just shown receives
 * it too; the cancel text leaves through onBackPressed.
 */
package com.ixvalin.gubang.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixvalin.comlibrary.utils.RxUtils
import com.ixvalin.comlibrary.widght.ClearEditText
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.viewpager.CommenViewPagerAdapter
import com.ixvalin.gubang.adapter.viewpager.ScaleTransitionPagerTitleView
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.fragment.SearchPagerFragment

import io.reactivex.android.schedulers.AndroidSchedulers

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class SearchActivity : BaseActivity() {

    companion object {
        /**
         * Intent key for the page to open, written by start and read in initReceive.
         */
        val EXTRA_POSITION = "extra_position"

        fun start(context: Context,position :Int) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(EXTRA_POSITION,position)
            context.startActivity(intent)
        }
    }

    /**
     * The number of labels fixes how many SearchPagerFragment pages are created and how many tabs
     * the navigator reports.
     */
    val titles =  arrayOf("内容","订阅","股票")

    /**
     * This is nullable because it comes from a safe call on intent. The !! in initFragment depends
     * on initReceive having run first.
     */
    private var position :Int ?= 0

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun getChildContentLayoutId() = 0

    override fun initView() {
        // Asks for the soft keyboard to be shown when the window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Empty text is ignored, so earlier results stay visible and keyContent keeps the last
        // non-empty keyword. Each non-empty change is broadcast over EventBus to the pages, after
        // the pager's next layout, so the pages it creates on the first keyword receive it too.
        mDisposable = (RxUtils.createTextChangeObservable(findViewById<ClearEditText>(R.id.add_people_search_et))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!TextUtils.isEmpty(it)){
                        // This class only ever makes this container visible, on the first
                        // non-empty keyword.
                        findViewById<RelativeLayout>(R.id.rl_layout).visibility = View.VISIBLE
                        keyContent = it
                        MessageEvent().apply {
                            what = WHAT_SEARCH_KEY
                            msg  = it
                            findViewById<ViewPager>(R.id.view_pager).post { org.greenrobot.eventbus.EventBus.getDefault().post(this) }
                        }
                    }
                })


        // After 200 ms the field takes focus and the input method is popped up. If
        // MyApplication.inStance is null, the safe call skips the popup.
        findViewById<ClearEditText>(R.id.add_people_search_et).postDelayed({
            findViewById<ClearEditText>(R.id.add_people_search_et).requestFocus()
            MyApplication.inStance?.popupInputMethodWindow(findViewById<ClearEditText>(R.id.add_people_search_et))
        },200)
    }

    override fun loadData() {

        // Order matters: initReceive sets position before initFragment dereferences it with !!.
        initReceive()

        initFragment()

        initClick()
    }


    private fun initClick() {
        findViewById<TextView>(R.id.tv_cancel)?.apply {
            setOnClickListener {
                this@SearchActivity.onBackPressed()
            }
        }
    }


    private fun initReceive() {
        position = intent?.getIntExtra(EXTRA_POSITION,0)
    }


    private fun  initFragment( ){
        val fragments =   ArrayList<Fragment>();
        // After recreation the FragmentManager already holds the restored fragments, so they are
        // reused rather than duplicated. On a fresh start, one SearchPagerFragment per title index
        // is created: indices 0, 1 and 2.
        val cacheFragmentList =  supportFragmentManager.getFragments()
        if (cacheFragmentList != null && cacheFragmentList.size > 0) {
            for (tempFragment in cacheFragmentList) {
                fragments.add(tempFragment)
            }
        } else {
            for (i in titles.indices) {
                fragments.add(SearchPagerFragment.newInstance(i))
            }
        }
        var tempAdapter = findViewById<ViewPager>(R.id.view_pager).adapter
        // An adapter already set on the pager is kept; a new CommenViewPagerAdapter is built only
        // when the pager has none.
        if (tempAdapter == null){
            tempAdapter = CommenViewPagerAdapter(supportFragmentManager, fragments)
        }
        findViewById<ViewPager>(R.id.view_pager).apply {
            adapter = tempAdapter
        }
        // The tab strip is bound before currentItem is set, so the selected tab follows the
        // initial page.
        initMagicIndicator( )
        findViewById<ViewPager>(R.id.view_pager).apply {
                currentItem = position!!
        }
    }

    /**
     * Last non-empty keyword typed. It starts empty, so a tab click before any typing posts an
     * empty msg.
     */
    var keyContent :String = ""

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val clipPagerTitleView = ScaleTransitionPagerTitleView(context)
                // Adds 20 dp of padding on each side of every tab title.
                clipPagerTitleView.setPadding(UIUtil.dip2px(context, 20.0).toInt(), 0, UIUtil.dip2px(context, 20.0).toInt(), 0)
                clipPagerTitleView.text = titles[index]
                clipPagerTitleView.textSize = 16f
                clipPagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.tab_unselected_text_color)
                clipPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.login_btn_color)
                clipPagerTitleView.setOnClickListener {


                    findViewById<ViewPager>(R.id.view_pager).apply {
                        currentItem = index
                    }

                    // Posted at once on every tab click, even when the keyword is unchanged. This
                    // lets the selected page receive the current keyword.
                    MessageEvent().apply {
                        what = WHAT_SEARCH_KEY
                        msg  = keyContent
                        org.greenrobot.eventbus.EventBus.getDefault().post(this)
                    }
                }
                return clipPagerTitleView
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed lineWidth of 10 dp instead of
                // matching the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = UIUtil.dip2px(context, 10.0).toFloat()
                indicator.setColors(ContextCompat.getColor(context!!, R.color.login_btn_color))
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 0.5f
            }
        })
        findViewById<MagicIndicator>(R.id.magic_indicator).apply {
            navigator = commonNavigator
        }
        // Keeps the tab strip's selection and scrolling in step with the pager's swipes and page
        // changes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<ViewPager>(R.id.view_pager))
    }



}
