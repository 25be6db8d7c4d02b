/*
 * Exercises subscriptions against the stub server: the subscriptions tab of the main screen,
 * column home and info pages, free subscribing, paid ordering by Alipay and WeChat, the order
 * result screen and my orders. Each test gets the seed from seed, switches user with user or
 * login, and then walks the screens, checking visible texts, button visibility and the screens
 * started. The seed holds four users with tokens j13-t1 to j13-t4, one free column 1301 with
 * twelve articles, and one existing subscription for user 13002. The paid tests first set the Rx
 * main scheduler handler to null so that answers arrive through the looper. They also pause a
 * second before confirming, to clear the double-tap window.
 */
package com.ixvalin.gubang.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.mine.MyOrderActivity
import com.ixvalin.gubang.activity.mine.MyOrderDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialInfoActivity
import com.ixvalin.gubang.fragment.MineFragment
import com.ixvalin.gubang.fragment.OrderNewFragment
import com.ixvalin.gubang.helper.pay.AliPayHelper
import com.ixvalin.gubang.helper.pay.WXPayHelper
import com.ixvalin.gubang.utils.SpUtils
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Issue 13: subscriptions tab, column pages, free and paid subscribing, my orders. */
class SubscribeJobsTest : AppTest() {

    @Before
    fun seed() {
        // Users 13001-13004 (token j13-tN) with no subscriptions, except 13002 who follows the free column 1301 with 12 old articles.
        val users = (1..4).joinToString(",") {
            """{"id":${13000 + it},"mobilePhone":"1391300000$it","nickName":"股友J13-$it","tqStatus":"稳健型","lastTqTime":"2026-11-18 10:00:00","createTime":"2026-12-01 09:00:00"}"""
        }
        // Twelve articles, ids 13101 to 13112, one per day, so 小栏第12篇 is the newest and 小栏第1篇 the
        // oldest. The paging checks scroll to the oldest one.
        val articles = (1..12).joinToString(",") { article(13100 + it, "小栏第${it}篇", "2020-01-%02d".format(it)) }
        // The seed is one JSON object. tokens maps each token to a user id, the column has zlType
        // 2 and an empty prices list, and the one subscription ties user 13002 to that column with
        // kind free.
        StubServer.addSeed("""{"tokens":{"j13-t1":13001,"j13-t2":13002,"j13-t3":13003,"j13-t4":13004},"users":[$users],
            "columns":[{"id":1301,"name":"十三号小栏","zlType":2,"zlWxUserId":2004,"slogan":"测试用免费专栏","sort":99,"recommend":0,"isShowDisclaimer":2,"subscribeSum":0,"createTime":"2020-01-01 00:00:00","prices":[]}],
            "subscriptions":[{"id":13001,"userId":13002,"zlId":1301,"kind":"free","startTime":"2020-01-01 00:00:00"}],"articles":[$articles]}""")
        // Set after seeding, so each test starts with the protocol agreed.
        SpUtils.setHasAgreeProtocol(true)
    }

    /**
     * Every article built here belongs to column 1301, is open, has status 1 and is not deleted,
     * and its summary repeats the title.
     */
    private fun article(id: Int, title: String, day: String) =
        """{"id":$id,"zlId":1301,"isOpen":1,"status":1,"isDel":0,"recommend":0,"title":"$title","summary":"$title","createTime":"$day 08:00:00","upTime":"$day 08:00:00"}"""

    /**
     * Logs in as seeded user n. For example, user(2) uses token j13-t2, id 13002 and phone
     * 13913000002, and is the only user who follows column 1301.
     */
    private fun user(n: Int) = login("j13-t$n", 13000 + n, "1391300000$n")

    private fun main(): MainActivity = launch(Intent(app, MainActivity::class.java))

    /**
     * Clicks the given tab id and idles, so the tab's content has loaded before the caller reads
     * it.
     */
    private fun mainOnTab(tab: Int): MainActivity {
        val main = main()
        main.findViewById<View>(tab).performClick()
        idle()
        return main
    }

    /**
     * The fragment is looked up with its class name as the tag. Both !! fail at once if the tab
     * was never shown or has no view yet.
     */
    private fun orderTab(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag(OrderNewFragment::class.java.name)!!.view!!

    /**
     * Asserts that the latest popup is showing, and hands back its content view so callers can
     * find its buttons.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.also { assertTrue(it.isShowing) }.contentView

    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * My orders is started from the given screen, so its rows belong to whichever session is
     * active at that moment.
     */
    private fun ordersOf(a: Activity): List<String> {
        MyOrderActivity.start(a, Bundle())
        return texts(followNext<MyOrderActivity>()!!)
    }

    /** A second's pause before confirming: the screens take a confirm within a second of the pay tap (by the wall clock) for a double tap. */
    private fun pause() = Thread.sleep(1000)

    /** Waits for the pay thread of the real Alipay SDK to hand its answer to the main looper. */
    private fun waitForToast(text: String) {
        // 20_000_000_000 ns is a 20 s wall-clock limit. Each round sleeps 50 ms and then idles, so
        // work handed to the main looper by the pay thread can run. If the limit passes, the final
        // assert reports the last toast.
        val end = System.nanoTime() + 20_000_000_000
        while (toast() != text && System.nanoTime() < end) {
            Thread.sleep(50)
            idle()
        }
        assertEquals(text, toast())
    }

    /** Answers reach the main thread by its looper, as on a device: after the screen has resumed. */
    private fun answersAfterResume() = RxAndroidPlugins.setMainThreadSchedulerHandler(null)

    /**
     * Reads the zlId field of a pay helper by reflection, to check which column the payment was
     * made for.
     */
    private fun helperColumnId(helper: Any) = helper.javaClass.getDeclaredField("zlId").apply { isAccessible = true }.getInt(helper)

    @Test
    fun subscriptionsTabListsSubscribedContentUnderRecommendedColumnsAndPages() {
        user(2)
        // User 13002's tab mixes the recommended columns with the followed column's newest
        // article, while one other title must be absent.
        val main = mainOnTab(R.id.tab_fast_read)
        val tab = orderTab(main)
        val shown = texts(tab)
        assertTrue(shown.toString(), shown.containsAll(listOf("龙头研究社", "价值成长笔记", "小栏第12篇")))
        assertFalse(shown.contains("盘中提示"))
        // Neither recommended column is subscribed: both show their subscribe button.
        assertEquals(View.VISIBLE, (viewWithText(tab, "龙头研究社")!!.parent as View).findViewById<View>(R.id.img_add).visibility)

        // Page 2 loads when the list is scrolled to its end.
        val list = tab.findViewById<RecyclerView>(R.id.rv_list)
        scrollTo(list, "小栏第1篇")

        // A second tap on the tab reloads page 1 with the server's newest content.
        StubServer.addSeed("""{"articles":[${article(13113, "小栏新到的一篇", "2021-01-01")}]}""")
        main.findViewById<View>(R.id.tab_fast_read).performClick()
        main.findViewById<View>(R.id.tab_fast_read).performClick()
        idle()
        // Scrolls back to the top, where the newly seeded article, dated after all the others, is
        // expected.
        list.scrollToPosition(0)
        idle()
        assertTrue(texts(tab).contains("小栏新到的一篇"))

        // Tapping a recommended column's row opens the new column home screen.
        clickItem(tab, "龙头研究社")
        assertEquals(SpecialColumnNewDetailActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun columnHomeAndInfoShowButtonsByTypeAndSubscription() {
        // The default user is subscribed to column 1. Its home shows the unsubscribe button rather
        // than subscribe, and its info page shows an end date, a renewal button and the
        // disclaimer.
        login()
        val main = main()
        SpecialColumnNewDetailActivity.start(main, 1)
        val home = followNext<SpecialColumnNewDetailActivity>()!!
        assertTrue(texts(home).containsAll(listOf("甲乙科技突破后还能追吗？", "盘中提示")))
        scrollTo(home.findViewById(R.id.rv_list), "分歧转一致、回踩确认、换手突破，三个买点各有前提。")
        val shown = texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("龙头研究社", "只研究市场最强的那一批", "从业资格证编号: S0000000000001")))
        assertFalse(visible(home, R.id.tv_order))
        assertTrue(visible(home, R.id.tv_cancel_order))
        clickItem(home, "专栏简介")
        val info = followNext<SpecialInfoActivity>()!!
        assertTrue(texts(info).toString(), texts(info).containsAll(listOf("S0000000000001", "2099-12-31", "立即续订")))
        assertTrue(visible(info, R.id.ll_disclaimer))

        // The expired subscription to column 2 renews, with no end date shown.
        SpecialInfoActivity.start(main, 2, false)
        val expired = followNext<SpecialInfoActivity>()!!
        assertTrue(texts(expired).contains("立即续订"))
        assertFalse(visible(expired, R.id.tv_end_time_text))

        // Not subscribed: subscribe buttons; a locked trend leads to the order screen.
        user(1)
        SpecialColumnNewDetailActivity.start(main, 1)
        val fresh = followNext<SpecialColumnNewDetailActivity>()!!
        assertTrue(visible(fresh, R.id.tv_order))
        assertFalse(visible(fresh, R.id.tv_cancel_order))
        // The row is clicked on what scrollTo returns, after the list has been scrolled to it.
        clickItem(scrollTo(fresh.findViewById(R.id.rv_list), "尾盘观察"), "尾盘观察")
        assertEquals(RechargeZlOrderActivity::class.java.name, nextStartedClass())
        clickItem(fresh, "专栏简介")
        assertTrue(texts(followNext<SpecialInfoActivity>()!!).contains("立即订阅"))

        // A free column has neither button, and its info page no order button.
        SpecialColumnNewDetailActivity.start(main, 3)
        val free = followNext<SpecialColumnNewDetailActivity>()!!
        assertFalse(visible(free, R.id.tv_order) || visible(free, R.id.tv_cancel_order))
        clickItem(free, "专栏简介")
        assertFalse(visible(followNext<SpecialInfoActivity>()!!, R.id.tv_order))
    }

    @Test
    fun subscribingToAFreeColumnFromItsArticleUpdatesTabAndColumnPage() {
        user(1)
        val main = mainOnTab(R.id.tab_fast_read)
        assertTrue(texts(orderTab(main)).contains("当前选择暂无数据"))
        SpecialColumnNewDetailActivity.start(main, 4)
        val home = followNext<SpecialColumnNewDetailActivity>()!!
        clickItem(scrollTo(home.findViewById(R.id.rv_list), "新手必读：看懂一根K线"), "新手必读：看懂一根K线")
        val article = followNext<NewsDetailActivity>()!!
        clickItem(article, "订阅")
        assertEquals("免费订阅成功", toast())
        assertTrue(visible(home, R.id.tv_cancel_order))
        assertTrue(texts(orderTab(main)).toString(), texts(orderTab(main)).contains("每日一问"))
    }

    @Test
    fun payingByAlipayCreatesTheDefaultLevelsOrderAndStaysUnpaid() {
        // Set before any screen starts, so every answer in this test goes through the looper.
        answersAfterResume()
        user(3)
        SpecialColumnNewDetailActivity.start(main(), 1)
        val home = followNext<SpecialColumnNewDetailActivity>()!!
        // User 13003 has no subscription, so the subscribe row leads to ordering. The screen lists
        // three levels, shows ¥499 payable and, as checked at the end, creates an order for the
        // 3-month level.
        clickItem(home, "订阅")
        val order = followNext<RechargeZlOrderActivity>()!!
        assertTrue(texts(order).toString(), texts(order).containsAll(listOf("199元", "499元", "1699元", "1年", "¥499", "支付")))

        // Unticked agreement: the agreement window comes first, with links to both agreements.
        clickItem(order, "支付")
        popup().findViewById<View>(R.id.tv_provo1).performClick()
        assertEquals(Provo1Activity::class.java.name, nextStartedClass())
        popup().findViewById<View>(R.id.tv_provo2).performClick()
        assertEquals(ProvoDaMoActivity::class.java.name, nextStartedClass())
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        // Checked after 400 ms of looper time: confirming the agreement has ticked the box, and
        // the popup now offers Alipay.
        idle(400)
        assertTrue(order.findViewById<CheckBox>(R.id.cb_provo).isChecked)
        assertTrue(texts(popup()).contains("支付宝支付"))
        pause()
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        // The Alipay attempt ends in the failure toast, and the helper it used was created for
        // column 1.
        waitForToast("支付失败")
        assertEquals(1, helperColumnId(AliPayHelper.getInstance(order)))

        // Relaunching the column home with the same intent still shows subscribe, since nothing
        // was paid, while my orders lists the unpaid 3-month order.
        val again = launch<SpecialColumnNewDetailActivity>(home.intent)
        assertTrue(visible(again, R.id.tv_order))
        assertTrue(ordersOf(again).contains("龙头研究社【3个月】"))
    }

    @Test
    fun payingByWechatFromColumnInfoForTheTrialOfferStaysUnpaid() {
        answersAfterResume()
        user(4)
        SpecialInfoActivity.start(main(), 1, false)
        clickItem(followNext<SpecialInfoActivity>()!!, "立即订阅")
        // Built directly with a controller rather than followed, so that the test can later pause
        // and resume this screen.
        val ctl = Robolectric.buildActivity(RechargeZlOrderActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val order = ctl.get()
        idle()
        clickItem(order, "新客体验")
        assertTrue(texts(order).contains("¥9.9"))
        // With the box ticked before paying, the tap goes straight to the pay-method popup and no
        // agreement window appears.
        order.findViewById<CheckBox>(R.id.cb_provo).performClick()
        clickItem(order, "支付")
        clickItem(popup(), "微信支付")
        pause()
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        // Back from WeChat: the result check answers unpaid.
        ctl.pause().resume()
        idle()
        assertEquals("支付失败", toast())
        // The WeChat helper also names column 1, and my orders holds the unpaid 1-month trial
        // order at ¥9.9.
        assertEquals(1, helperColumnId(WXPayHelper.getInstance(order)))
        assertTrue(ordersOf(order).containsAll(listOf("龙头研究社【1个月】", "¥9.9")))
    }

    @Test
    fun orderScreenOffersRenewalAndTheColumnsDiscountByLevel() {
        answersAfterResume()
        login()
        // The default user has had column 2 before, so the screen offers renewal and shows the
        // column's discount: 459 payable by default, and 99 once the 1-month level is chosen.
        RechargeZlOrderActivity.start(main(), 2)
        val order = followNext<RechargeZlOrderActivity>()!!
        assertTrue(texts(order).toString(), texts(order).containsAll(listOf("年终特惠", "实付459元", "¥459", "续费")))
        clickItem(order, "1个月")
        assertTrue(texts(order).contains("¥99"))
    }

    @Test
    fun orderResultNamesTheColumnFromTheHelpersBundle() {
        login()
        // The keys give the month label, the column id, the points earned and the column name. The
        // expected message joins the name, the months and the points.
        OrderResultActivity.start(main(), Bundle().apply {
            putString("chargeMonth", "3个月"); putInt("zlId", 1); putString("thisTimePoints", "0"); putString("zlName", "龙头研究社")
        })
        val result = followNext<OrderResultActivity>()!!
        assertEquals("您已成功订阅 龙头研究社 3个月，并获取积分 0", result.findViewById<TextView>(R.id.tv_worn).text.toString())
    }

    @Test
    fun myOrdersListsTheUsersOrdersAndOpensOne() {
        login()
        val main = mainOnTab(R.id.tab_mine)
        val mine = main.supportFragmentManager.findFragmentByTag(MineFragment::class.java.name)!!.view!!
        // Opened from the Mine tab's column orders row. The default user has one yearly order paid
        // through WX_APP, and its detail shows the order number.
        mine.findViewById<View>(R.id.rl_zl_order).performClick()
        val orders = followNext<MyOrderActivity>()!!
        assertTrue(texts(orders).toString(), texts(orders).containsAll(listOf("龙头研究社【1年】", "2026.09.29 00:01", "¥1699.0")))
        clickItem(orders, "龙头研究社【1年】")
        val detail = followNext<MyOrderDetailActivity>()!!
        assertTrue(texts(detail).toString(), texts(detail).containsAll(listOf("订阅龙头研究社1年", "1699.0元", "ZL202610010001", "WX_APP")))

        user(1)
        // After switching to user 13001, who has no orders, my orders shows its empty text.
        assertTrue(ordersOf(main).contains("暂无订阅记录～"))
    }

    @Test
    fun columnDetailSubscribesAndUnsubscribesAFreeColumn() {
        user(3)
        // The older column detail screen on the free column 1301. Subscribing and unsubscribing
        // swap the two buttons, each with its own toast.
        SpecialColumnDetailActivity.start(main(), 1301)
        val detail = followNext<SpecialColumnDetailActivity>()!!
        assertTrue(visible(detail, R.id.tv_order))
        detail.findViewById<View>(R.id.tv_order).performClick()
        assertEquals("免费订阅成功", toast())
        assertFalse(visible(detail, R.id.tv_order))
        detail.findViewById<View>(R.id.tv_cancel_order).performClick()
        assertEquals("退订成功", toast())
        assertTrue(visible(detail, R.id.tv_order))
    }

    @Test
    fun aFailedNextPageOfAColumnKeepsItsContent() {
        user(2)
        // Passes the request path whose next page is made to fail, and how to open the column.
        // User 13002 follows 1301, so the page has rows.
        nextPageFailureKeepsTheRows("3in1/zlContent") { SpecialColumnNewDetailActivity.start(main(), 1301) }
    }

    @Test
    fun aSubscriptionsPageThatFailsToLoadKeepsTheRowsAndLoadsOnATapOnItsRow() {
        user(2)
        val tab = orderTab(mainOnTab(R.id.tab_fast_read))
        val list = tab.findViewById<RecyclerView>(R.id.rv_list)
        // Only the next request to the subscriptions endpoint fails. Scrolling to the end shows
        // the retry row, and tapping it loads the page, down to the oldest article.
        StubServer.failNext("api/v4/common/3in1/subscribe")
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        clickItem(list, "加载失败，点击重试")
        scrollTo(list, "小栏第1篇")
    }
}
