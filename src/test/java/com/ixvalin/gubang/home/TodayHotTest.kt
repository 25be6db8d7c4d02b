/*
 * Tests the today's-hot screen reached from the feed's more link, its topic detail screen, and the
 * hot strip on the feed. It covers the topic list, opening a topic and its articles, the sign-in
 * and evaluation gates on paid articles, the error page and retry, failed next pages, and topic
 * rows that are reused while scrolling. Seeds that add topics are undone in finally blocks by
 * marking those topics deleted.
 */
package com.ixvalin.gubang.home

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.home.ToDayHotDetailActivity
import com.ixvalin.gubang.activity.home.TodayHotActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.StubServer

class TodayHotTest : AppTest() {

    private fun openTodayHot(): TodayHotActivity {
        openFeed().findViewById<View>(R.id.rl_more).performClick()
        return followNext()!!
    }

    @Test
    fun todayHotListsTheTopicsAndATopicShowsItsArticles() {
        login()
        val hot = openTodayHot()
        assertTrue(texts(hot).containsAll(listOf("今日风口", "科技回暖", "最新文章：龙头股的三个买点", "消费复苏")))
        // The row is found from the window's decor view, so the search covers the whole screen.
        tapRow(hot.window.decorView, "科技回暖")
        val topic = followNext<ToDayHotDetailActivity>()!!
        assertTrue(texts(topic).containsAll(listOf("科技回暖", "资金回流科技方向，龙头个股率先突破。")))
        tapRow(topic.window.decorView, "龙头股的三个买点")
        // The article row opens the detail screen for article 101.
        assertEquals(NewsDetailActivity::class.java.name to 101, started())
    }

    @Test
    fun theHotStripAndATopicsPaidArticlesKeepTheirGates() {
        openFeed().findViewById<View>(R.id.rl_hot1).performClick()
        // Without a login, the hot strip leads to sign-in.
        assertEquals(SignInActivity::class.java.name, nextStartedClass())

        loginUnevaluatedSubscriber()
        openFeed().findViewById<View>(R.id.rl_hot1).performClick()
        val topic = followNext<ToDayHotDetailActivity>()!!
        assertTrue(texts(topic).contains("科技回暖"))
        tapRow(topic.window.decorView, "本周龙头复盘：资金回流科技")
        // A paid article in the topic sends a subscriber who has not been evaluated to the risk
        // evaluation.
        assertEquals(RiskEvaluationActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun aFailedLoadShowsTheErrorAndASuccessfulRetryShowsTheListAgain() {
        login()
        // A topic the app cannot read (its title is not text) makes the whole list fail to load.
        StubServer.addSeed("""{"winds":[{"id":11101,"title":{"broken":1},"sort":99,"isDel":0}]}""")
        try {
            val hot = openTodayHot()
            assertEquals(View.VISIBLE, hot.findViewById<View>(R.id.base_page_error_layout).visibility)
            assertFalse(texts(hot).contains("科技回暖"))
            // Deleting the broken topic lets the retry load the list.
            StubServer.addSeed("""{"winds":[{"id":11101,"title":"","sort":99,"isDel":1}]}""")
            clickText(hot, "重新加载")
            assertEquals(View.GONE, hot.findViewById<View>(R.id.base_page_error_layout).visibility)
            assertTrue(texts(hot).containsAll(listOf("科技回暖", "消费复苏")))
            // The date shows again once the list loads.
            assertEquals(View.VISIBLE, hot.findViewById<View>(R.id.tv_date).visibility)
        } finally {
            StubServer.addSeed("""{"winds":[{"id":11101,"title":"","sort":99,"isDel":1}]}""")
        }
    }

    @Test
    fun aFailedNextPageKeepsTheTopicsAndTheTopicsArticles() {
        login()
        // The first call opens the list from the feed and returns its activity. The second call
        // uses that activity to open a topic, with a pattern that matches any numeric topic id.
        val hot = nextPageFailureKeepsTheRows("wind/list") { openFeed().findViewById<View>(R.id.rl_more).performClick() }
        nextPageFailureKeepsTheRows("wind/detail/\\d+") { tapRow(hot.window.decorView, "科技回暖") }
    }

    @Test
    fun aTopicWithoutArticlesShowsNoLatestArticleWhenItsRowIsReused() {
        login()
        // This builds twelve topics with ids 22101 to 22112 and sort 11 to 22, none of which has
        // articles.
        val winds = (1..12).joinToString(",") { """{"id":${22100 + it},"title":"J22 风口$it","sort":${10 + it},"isDel":0,"createTime":"2026-12-14 22:00:00"}""" }
        StubServer.addSeed("""{"winds":[$winds]}""")
        try {
            val list = openTodayHot().findViewById<RecyclerView>(R.id.rv_list)
            val wrong = HashSet<List<String>>()
            // Each pass scrolls a third of the list's height, so recycled row views are bound to
            // new topics. It gathers any row that shows a J22 title together with latest-article
            // text.
            do {
                for (i in 0 until list.childCount) texts(list.getChildAt(i)).let { row ->
                    if (row.any { it.startsWith("J22 风口") } && row.any { it.contains("最新文章") }) wrong.add(row)
                }
                list.scrollBy(0, list.height / 3)
                idle()
            } while (list.canScrollVertically(1))
            // Reaching J22 topic 12 proves the loop scrolled to the end.
            assertTrue(texts(list).toString(), texts(list).contains("J22 风口12"))
            assertEquals(emptySet<List<String>>(), wrong)
        } finally {
            // All twelve topics are marked deleted afterwards.
            StubServer.addSeed("""{"winds":[${(1..12).joinToString(",") { """{"id":${22100 + it},"title":"","isDel":1}""" }}]}""")
        }
    }
}
