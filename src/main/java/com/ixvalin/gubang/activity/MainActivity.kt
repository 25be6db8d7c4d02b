/*
 * Hosts a four-tab bottom navigation screen that keeps one fragment per tab and switches between
 * them by hiding the current fragment and showing the chosen one. initView labels the tabs and
 * fills mTabs, then calls initFragment, which builds the fragments or restores them and selects
 * the saved tab. loadData wires the touch and click listeners. mFragments, mTabs and mCurrentIndex
 * all use the INDEX_* numbering 0 to 3, so they must stay aligned. A sticky EventBus subscription
 * lets other code switch to the home tab or show a red dot on the order tab.
 */
package com.ixvalin.gubang.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.download.NotificationUtils
import com.ixvalin.gubang.download.VersionUpdateUtils
import com.ixvalin.gubang.fragment.CodeSelfFragment
import com.ixvalin.gubang.fragment.MainFirstNewsFragment
import com.ixvalin.gubang.fragment.MineFragment
import com.ixvalin.gubang.fragment.OrderNewFragment
import com.ixvalin.gubang.helper.SiginStateHelper
import com.ixvalin.gubang.pop.PrivacyPermissionPopUpWindow
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.widght.BottomTabView
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the exit hint; launchBack compares new presses
     * against it.
     */
    private var mExitTime: Long = 0
    private var mMainTime: Long = 0
    private var mOrderTime: Long = 0

    /**
     * Bundle key under which onSaveInstanceState stores mCurrentIndex and initFragment reads it
     * back after recreation.
     */
    private val TAB_INDEX = "tab_index"
    /**
     * 第一个tab 主页
     */
    private var INDEX_MAIN = 0
    /**
     * 第二个tab 快读
     */
    private val INDEX_FAST_READ = 1
    /**
     * 第三个tab 问答
     */
    private val INDEX_QUESTION = 2
    /**
     * 第四个tab 我的
     */
    private val INDEX_MINE = 3

    /**
     * Fragment slots indexed by the INDEX_* values; selectFragment force-unwraps both the current
     * and the chosen slot, so initFragment must fill all four before any selection.
     */
    private val mFragments = arrayOfNulls<Fragment>(4)
    /**
     * Tab views in the same index order, filled in initView before initFragment runs, so the first
     * selectFragment call can highlight its tab.
     */
    private val mTabs = arrayOfNulls<BottomTabView>(4)
    private var permissionPop: PrivacyPermissionPopUpWindow? = null
    /**
     * 选中的Tab，默认为主页
     */
    private var mCurrentIndex = INDEX_MAIN

    //fragments
    private var mainFragment: Fragment? = null
    private var shortCommentFragment: Fragment? = null
    private var mineFragment: Fragment? = null
    private var specialColumnFragment: Fragment? = null
    private var questionFragment: Fragment? = null


    companion object {
        /**
         * Launches with a plain intent carrying no extras or flags.
         */
        fun start(context: Context) {
            context.apply {
                val i = Intent(context, MainActivity::class.java)
                startActivity(i)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)



    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun checkNotification() {
        // The dialog appears only when notifications are disabled, and it cannot be cancelled, so
        // the user must pick a button; only the positive one opens the settings screen.
        if (!NotificationUtils.isNotificationEnabled(this)) {
            AlertDialog.Builder(this).setPositiveButton("好的") { dialogInterface, i ->
                dialogInterface.dismiss()
                NotificationUtils.jumptoSetting(this)
            }.setNegativeButton("拒绝") { dialogInterface, i ->
                dialogInterface.dismiss()
            }.setCancelable(false)
                    .setMessage("为了更好的使用体验，请打开允许通知权限")
                    .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the push tag on every resume; onNewIntent does the same when the activity is
        // reused.
        SiginStateHelper.setJpushTag(applicationContext,this)

    }

    override fun getLayoutId(): Int = R.layout.activity_main


    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initView() {
        // Initial status bar style; selectFragment later switches between this and light mode
        // depending on the tab.
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null)
        tab_main.setText(R.string.tab_main_name)
        tab_main.setIcon(R.mipmap.icon_main_unselect, R.mipmap.icon_main_selected)
        mTabs[INDEX_MAIN] = tab_main
        tab_fast_read.setText(R.string.tab_order)
        tab_fast_read.setIcon(R.mipmap.icon_fask_read_unselect, R.mipmap.icon_fask_read_selected)
        mTabs[INDEX_FAST_READ] = tab_fast_read


        tab_question.setText(R.string.tab_code_self)
        tab_question.setIcon(R.mipmap.icon_special_column_unselect, R.mipmap.icon_special_column_selected)
        mTabs[INDEX_QUESTION] = tab_question


        tab_mine.setText(R.string.tab_mine_name)
        tab_mine.setIcon(R.mipmap.icon_mine_unselect, R.mipmap.icon_mine_selected)
        mTabs[INDEX_MINE] = tab_mine
        // Runs after all four tabs are in mTabs, because it ends by selecting a tab.
        initFragment(mSavedInstanceState);

        VersionUpdateUtils.newInstance().latestVersionIndex(this, supportFragmentManager, "");

        checkNotification()
    }

    override fun loadData() {
        initClick()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        SiginStateHelper.setJpushTag(applicationContext,this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMainEvent(msg: MessageEvent) {
        // Sticky, so an event posted before registration is still delivered; WHAT_SELECT_MAIN
        // jumps to home, WHAT_RECEIVE_NOTIFY shows the order tab's red dot.
        val what = msg.what
        if (what == msg.WHAT_SELECT_MAIN) {
            selectFragment(INDEX_MAIN)
        }else if(what == msg.WHAT_RECEIVE_NOTIFY){
            //展示红点
            tab_fast_read.setPointVisible(View.VISIBLE)
        }

    }


    /**
     * Public so other code can hide the red dot that onMainEvent shows.
     */
    fun setOrderTabPointGone(){
        tab_fast_read?.setPointVisible(View.GONE)
    }

    private fun initClick() {
        // Touch runs before click: with no session id, ACTION_DOWN opens sign-in and returns true,
        // consuming the gesture so the click listener never switches tabs; with a session it
        // returns false and the click proceeds.
        tab_mine?.setOnTouchListener { _, event ->
            if (StringUtils.isEmpty(SpUtils.getSessionId())) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        SignInActivity.start(this, Bundle())
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }

        // Same sign-in gate as the mine tab.
        tab_question?.setOnTouchListener { _, event ->
            if (StringUtils.isEmpty(SpUtils.getSessionId())) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        SignInActivity.start(this, Bundle())
                        true
                    }
                    else -> false
                }
            } else {
                false
            }
        }


        tab_main?.setOnClickListener {
            // A second tap on the already-selected home tab within 1500 ms refreshes it; the cast
            // relies on that slot holding MainFirstNewsFragment.
            if (mCurrentIndex == INDEX_MAIN && ClickUtils.isFastDoubleClick(R.id.tab_main, 1500)) {
                //快速点击 刷新首页数据
                (mFragments[INDEX_MAIN] as MainFirstNewsFragment).onRefresh()
            }
            selectFragment(INDEX_MAIN)
        }
        tab_fast_read?.setOnClickListener {
            // Same double-tap refresh for the order tab, whose slot must hold OrderNewFragment.
            if (mCurrentIndex == INDEX_FAST_READ && ClickUtils.isFastDoubleClick(R.id.tab_fast_read, 1500)) {
                //快速点击 刷新快读数据
                (mFragments[INDEX_FAST_READ] as OrderNewFragment).onRefresh()
            }
            selectFragment(INDEX_FAST_READ)
        }

        tab_question?.setOnClickListener {
            selectFragment(INDEX_QUESTION)
        }


        tab_mine?.setOnClickListener {

            selectFragment(INDEX_MINE)
        }
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        // A fresh start creates all four fragments; none is added to the manager until
        // selectFragment first shows it.
        if (savedInstanceState == null) {
            //加入Fragment
            mFragments[INDEX_MAIN] = MainFirstNewsFragment.newInstance()

            mFragments[INDEX_FAST_READ] = OrderNewFragment.newInstance()

            mFragments[INDEX_QUESTION] = CodeSelfFragment.newInstance()

            mFragments[INDEX_MINE] = MineFragment.newInstance()

        } else {
            //恢复Fragment
            val manager = supportFragmentManager
            // After recreation the manager already holds the fragments it re-added, tagged with
            // their class names, so they are reused to avoid duplicates; a fragment never added
            // falls back to a new instance.
            mFragments[INDEX_MAIN] = manager.findFragmentByTag(MainFirstNewsFragment::class.java.name) ?: MainFirstNewsFragment.newInstance()

            mFragments[INDEX_FAST_READ] = manager.findFragmentByTag(OrderNewFragment::class.java.name) ?: OrderNewFragment.newInstance()

            mFragments[INDEX_QUESTION] = manager.findFragmentByTag(CodeSelfFragment::class.java.name) ?: CodeSelfFragment.newInstance()

            mFragments[INDEX_MINE] = manager.findFragmentByTag(MineFragment::class.java.name) ?: MineFragment.newInstance()

            // Restores the saved tab, or home if the key is absent.
            mCurrentIndex = savedInstanceState.getInt(TAB_INDEX, INDEX_MAIN)
        }
        // On a fresh start mCurrentIndex and the argument are both 0, so the home fragment is
        // added, then hidden and shown in one transaction, leaving it visible.
        selectFragment(mCurrentIndex)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(TAB_INDEX, mCurrentIndex)
    }

    private fun selectFragment(selectedIndex: Int) {
        val manager = supportFragmentManager
        //检查Fragment是否添加，未添加则add
        if (!manager.fragments.contains(mFragments[selectedIndex])) {
            manager.beginTransaction().add(R.id.layout_container, mFragments[selectedIndex]!!, mFragments[selectedIndex]!!.javaClass.name).commitAllowingStateLoss()
        }
        // commitAllowingStateLoss lets the switch be committed even after state has been saved, at
        // the risk of losing it on recreation.
        manager.beginTransaction()
                .hide(mFragments[mCurrentIndex]!!)
                .show(mFragments[selectedIndex]!!)
                .commitAllowingStateLoss()
        // Uses the old index before mCurrentIndex is overwritten, so the previous tab is
        // unhighlighted.
        mTabs[mCurrentIndex]?.setSelected(false)
        mTabs[selectedIndex]?.setSelected(true)
        mCurrentIndex = selectedIndex

        // Only the mine tab keeps the translucent status bar; every other tab switches to light
        // mode.
        if(mFragments[selectedIndex] is MineFragment){
            StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null)
        }else{
            StatusBarUtil.setLightMode(this)
        }
    }


    override fun onBackPressed() {
        launchBack()
    }

    /**
     * 3秒内连按两次返回键退出app
     */
    fun launchBack() {
        val currentTime = System.currentTimeMillis()
        // Example: a press at 10000 ms stores 10000; a press at 12500 (gap 2500) finishes all
        // activities, while one at 13500 (gap 3500) shows the hint again and restarts the window.
        if (currentTime - mExitTime < 3000) {
            ActivityStackUtils.getInstance().finishAllActivity()
        } else {
            showMsg("再按一次退出")
            mExitTime = System.currentTimeMillis()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        var hasAgreeProtocol = SpUtils.getHasAgreeProtocol()
        // Both null and false show the popup; the flag is saved only when its button is clicked,
        // so the popup reappears on every attach until the user agrees.
        if (hasAgreeProtocol!=true){
            permissionPop = PrivacyPermissionPopUpWindow(this, "", false)
            permissionPop?.showAtCenter(window.decorView)

            permissionPop?.setBtnClick {
                SpUtils.setHasAgreeProtocol(true)
            }
        }

    }
}
