/*
 * Tests the home feed page of MainActivity: which rows and title marks it shows, loading more
 * pages to the end, pull-to-refresh, which screen a row or a banner opens depending on sign-in,
 * subscription and risk evaluation, and recovery after a page fails to load. Each test fills the
 * lateinit feed from openFeed. The list and adapter getters read it again on every use, so
 * reopening the feed after a new login points them at the new page. row scrolls a title into view
 * before its views are read, and tapFeedRow and marks build on it.
 */
package com.ixvalin.gubang.home

import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.ArticleDetailActivity
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.adapter.MainFirstNewsAdapter
import com.ixvalin.gubang.helper.SiginStateHelper
import com.ixvalin.gubang.net.NetQuestUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

class HomeFeedTest : AppTest() {

    /**
     * This must be set by openFeed before list, adapter or any row helper is used.
     */
    private lateinit var feed: View
    private val list get() = feed.findViewById<RecyclerView>(R.id.rv_list)
    private val adapter get() = list.adapter as MainFirstNewsAdapter

    /** The feed row of this title, scrolled into view. */
    private fun row(title: String): View {
        // Adapter positions count header views before data rows. So with one header, the item at
        // data index 2 sits at position 3.
        val pos = adapter.data.indexOfFirst { it.title == title } + adapter.headerLayoutCount
        list.scrollToPosition(pos)
        // The view holder lookup returns null for a position that has not been laid out, so the
        // scroll must be allowed to settle first.
        idle(20)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun tapFeedRow(title: String) = tapRow(row(title), title)

    /** The pictures set into the row's title: the pin and VIP marks. */
    private fun marks(title: String): List<Int> {
        // A title set as plain text, without spans, gives an empty list rather than a failure.
        val text = row(title).findViewById<TextView>(R.id.tv_title).text as? Spanned ?: return emptyList()
        // createdFromResId turns each ImageSpan's drawable back into its resource id, which is
        // compared with the mipmap ids.
        return text.getSpans(0, text.length, ImageSpan::class.java).map { shadowOf(it.drawable).createdFromResId }
    }

    /**
     * Pulls the list down past the trigger. The layout calls its refresh listener when its spinner's
     * view animation ends, which Robolectric's legacy graphics never runs, so that call is made here.
     */
    private fun pullDown(swipe: SwipeRefreshLayout) {
        val x = swipe.width / 2f
        // The gesture goes down at y 100, makes ten moves of 25 px each, and comes up at y 350: a
        // 250 px drag in 120 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100f, 0))
        for (i in 1..10) swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, MotionEvent.ACTION_MOVE, x, 100f + i * 25, 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, x, 350f, 0))
        // A running spinner shows that the drag passed the trigger distance.
        assertTrue(swipe.isRefreshing)
        // The listener is read through reflection from the support library's private field
        // mListener. Renaming that field breaks this line.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    @Test
    fun feedShowsItsRowsWithTheirMarksLoadsMoreToTheEndAndPullRefreshes() {
        login("seed-token-1002", 1002, "13800001002")
        feed = openFeed()
        assertTrue(texts(feed).containsAll(listOf("今日风口", "科技回暖", "消费复苏")))
        assertTrue(texts(feed).any { it.endsWith("篇文章") })
        // The first page's size is kept so it can be compared after the refresh.
        val firstPage = adapter.data.size
        // Subject 108 is not on the first page, so seeing it later proves that a further page
        // loaded.
        assertFalse(adapter.data.any { it.subjectId == 108 })

        assertTrue(texts(row("快讯")).containsAll(listOf("晨间财经速递", "两市成交额连续第五个交易日超过万亿。")))
        val locked = texts(row("甲乙科技突破后还能追吗？"))
        assertTrue(locked.toString(), locked.containsAll(listOf("龙头研究社", "订阅后查看全文", "甲乙科技", "+3.52%")))
        // The locked row shows the teaser and the stock, but not the question's own text.
        assertFalse(locked.contains("甲乙科技今天放量突破，现在追进去风险大吗？"))
        assertTrue(texts(row("本周龙头复盘：资金回流科技")).containsAll(listOf("科技方向连续三日获得资金净流入，次日观察名单见正文。", "庚辛制造", "-1.08%")))
        assertTrue(texts(row("午间速递：成交额放大，消费领涨")).any { it.startsWith("阅读 ") })
        assertEquals(listOf(R.mipmap.icon_discover_top), marks("龙头股的三个买点"))
        assertEquals(listOf(R.mipmap.icon_vip_logo), marks("本周龙头复盘：资金回流科技"))
        assertEquals(emptyList<Int>(), marks("午间速递：成交额放大，消费领涨"))

        // This makes at most 10 scrolls to the last item and stops once the end-of-list text
        // shows. Each scroll can trigger loading the next page.
        repeat(10) { if (!texts(list).contains("没有更多了")) list.scrollToPosition(adapter.itemCount - 1).also { idle(20) } }
        assertTrue(adapter.data.any { it.subjectId == 108 })
        val all = adapter.data.size
        list.scrollToPosition(adapter.itemCount - 1)
        idle(20)
        // Scrolling to the end again after the end text shows must not load or add rows.
        assertEquals(all, adapter.data.size)

        // A new open article is seeded so the refresh has something to put on top.
        StubServer.addSeed("""{"articles":[{"id":11101,"zlId":4,"isOpen":1,"status":1,"isDel":0,"title":"收盘快评：新文章","summary":"刚刚发布","createTime":"2099-01-01 00:00:00","upTime":"2099-01-01 00:00:00"}]}""")
        try {
            list.scrollToPosition(0)
            idle(20)
            pullDown(feed.findViewById(R.id.swipeLayout))
            assertFalse(feed.findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing)
            assertEquals("收盘快评：新文章", adapter.data[0].title)
            // The refresh replaces the list with a fresh first page instead of appending to what
            // was loaded.
            assertEquals(firstPage, adapter.data.size)
        } finally {
            // The seeded article is marked deleted so that other tests do not see it.
            StubServer.addSeed("""{"articles":[{"id":11101,"zlId":4,"status":1,"isDel":1}]}""")
        }
    }

    @Test
    fun aRowOpensTheDetailOfItsTypeOnceLoggedIn() {
        feed = openFeed()
        tapFeedRow("早盘要闻：三大指数小幅高开")
        // Without a login, a tap leads to the sign-in screen instead of a detail screen.
        assertEquals(SignInActivity::class.java.name, nextStartedClass())

        login("seed-token-1002", 1002, "13800001002")
        feed = openFeed()
        tapFeedRow("早盘要闻：三大指数小幅高开")
        // started() pairs the class name with the first Int extra, here the article id 105.
        assertEquals(NewsDetailActivity::class.java.name to 105, started())
        tapFeedRow("盘中提示")
        assertEquals(DynamicDetailActivity::class.java.name to 201, started())
        tapFeedRow("消费板块还能上车吗？")
        assertEquals(QuestionDetailActivity::class.java.name to 302, started())
    }

    @Test
    fun lockedPaidRowsOpenTheOrderAndSubscribedOnesAskForTheEvaluationFirst() {
        login("seed-token-1002", 1002, "13800001002")
        // The evaluation state of the user who has just signed in is loaded before the feed is
        // opened.
        SiginStateHelper.getEvaluationState()
        feed = openFeed()
        tapFeedRow("甲乙科技突破后还能追吗？")
        // For user 1002, a locked paid row opens the order screen for column 1.
        assertEquals(RechargeZlOrderActivity::class.java.name to 1, started())
        tapFeedRow("尾盘观察")
        assertEquals(RechargeZlOrderActivity::class.java.name to 1, started())
        tapFeedRow("本周龙头复盘：资金回流科技")
        // The same user opens this paid article's detail directly.
        assertEquals(NewsDetailActivity::class.java.name to 102, started())

        loginUnevaluatedSubscriber()
        feed = openFeed()
        tapFeedRow("本周龙头复盘：资金回流科技")
        // A subscriber who has not been evaluated is sent to the risk evaluation first.
        assertEquals(RiskEvaluationActivity::class.java.name, nextStartedClass())
        tapFeedRow("尾盘观察")
        assertEquals(RiskEvaluationActivity::class.java.name, nextStartedClass())

        // login() with no arguments signs in the default user, who opens the paid dynamic 202.
        login()
        SiginStateHelper.getEvaluationState()
        feed = openFeed()
        tapFeedRow("尾盘观察")
        assertEquals(DynamicDetailActivity::class.java.name to 202, started())
    }

    private fun tapBanner(page: Int) {
        val banner = feed.findViewById<ConvenientBanner<String>>(R.id.banner)
        (banner.getChildAt(0) as ViewPager).setCurrentItem(page, false)
        idle(1)
        tap(banner)
    }

    @Test
    fun aBannerOpensThePictureTheArticleOrTheQuestionOnceLoggedIn() {
        feed = openFeed()
        tapBanner(0)
        assertEquals(SignInActivity::class.java.name, nextStartedClass())

        login()
        feed = openFeed()
        tapBanner(1)
        assertEquals(NewsDetailActivity::class.java.name to 105, started())
        tapBanner(2)
        assertEquals(QuestionDetailActivity::class.java.name to 302, started())
        tapBanner(0)
        assertTrue(texts(followNext<ArticleDetailActivity>()!!).contains("积分商城上线"))
    }

    @Test
    fun aQuestionBannerOfALockedPaidColumnOpensTheOrderOrTheEvaluationFirst() {
        // Banner 3 is pointed at a question in a locked paid column. The finally block puts back
        // question 302.
        StubServer.addSeed("""{"banners":[{"id":3,"bannerType":3,"subjectId":301,"subjectTitle":"甲乙科技突破后还能追吗？","sort":3,"cover":"https://admin.service.example/static/banner/b3.png","createTime":"2026-12-14 21:30:00"}]}""")
        try {
            login("seed-token-1002", 1002, "13800001002")
            feed = openFeed()
            tapBanner(2)
            assertEquals(RechargeZlOrderActivity::class.java.name to 1, started())
            loginUnevaluatedSubscriber()
            feed = openFeed()
            tapBanner(2)
            assertEquals(RiskEvaluationActivity::class.java.name, nextStartedClass())
        } finally {
            StubServer.addSeed("""{"banners":[{"id":3,"bannerType":3,"subjectId":302,"subjectTitle":"消费板块还能上车吗？","sort":3,"cover":"https://admin.service.example/static/banner/b3.png","createTime":"2026-12-14 21:30:00"}]}""")
        }
    }

    @Test
    fun aFeedPageThatFailsToLoadKeepsTheRowsAndLoadsOnATapOnItsRow() {
        login("seed-token-1002", 1002, "13800001002")
        feed = openFeed()
        val firstPage = adapter.data.map { it.title }
        // Only the next request to the discovery path fails, so the retry that follows can
        // succeed.
        StubServer.failNext("api/v4/common/3in1/discovery")
        list.scrollToPosition(adapter.itemCount - 1)
        idle(20)
        assertEquals(firstPage, adapter.data.map { it.title })
        clickItem(list, "加载失败，点击重试")
        // The expected second page is fetched through the same API, with page 2 and the first
        // page's size as the page size.
        val secondPage = NetQuestUtils.getInstance().api.discovery(2, firstPage.size, "").blockingFirst().data.records!!.map { it.title }
        // take() checks that the first page stays in order, followed by the second page, whatever
        // comes after.
        assertEquals(firstPage + secondPage, adapter.data.take(firstPage.size + secondPage.size).map { it.title })
    }
}
