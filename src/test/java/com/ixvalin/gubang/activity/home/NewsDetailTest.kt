/*
 * Drives the article detail screen and its comment-thread screen under Robolectric, against seeded
 * articles and comments whose ids and texts the assertions expect. Each test signs in and opens a
 * screen, either through open or through the thread activity's start. It then acts on views found
 * by id or by visible text, and checks the counters, toasts, reply popup, WebView contents and the
 * next activity started. Between taps, idle() lets the screen's requests finish before a value is
 * read.
 */
package com.ixvalin.gubang.activity.home

import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.ContentScreenTest
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NewsDetailTest : ContentScreenTest() {

    /**
     * Starts the article screen for this id from the host activity and returns the activity that
     * start launched; the !! fails the test if nothing was launched.
     */
    private fun open(id: Int): NewsDetailActivity {
        NewsDetailActivity.start(host(), id)
        return followNext()!!
    }

    /**
     * The article body is rendered in a WebView; its shadow records what was loaded, which the
     * assertions read back.
     */
    private fun web(a: NewsDetailActivity) = find(a.window.decorView, WebView::class.java)!!

    @Test
    fun articleShowsItsBodyAndTakesLikesCollectionsAndComments() {
        loginAs(READER)
        val a = open(1201)
        assertTrue(texts(a).containsAll(listOf("J12 读懂成交量", "新手入门课", "J12 他人评论", "J12 我的旧评论")))
        assertTrue(shadowOf(web(a)).lastLoadDataWithBaseURL.data.contains("<p>J12 正文：量在价先</p>"))
        // Seeded article 1201 starts with 5 likes and 1 comment, so two taps on the like button
        // take the count 5 → 6 → 5.
        assertEquals(listOf("5", "1"), listOf(text(a, R.id.tv_favour), text(a, R.id.tv_comment)))

        click(a, R.id.tv_favour)
        assertEquals("6", text(a, R.id.tv_favour))
        click(a, R.id.tv_favour)
        assertEquals("5", text(a, R.id.tv_favour))
        click(a, R.id.tv_collection)
        assertEquals("已收藏", toast())
        click(a, R.id.tv_collection)
        assertEquals("已取消收藏", toast())

        // A blank comment of three spaces is refused: the popup stays open and the count stays at
        // 1. A real one closes the popup, toasts the reward and raises the count from 1 to 2.
        click(a, R.id.tv_comment_btn)
        publish("   ")
        assertTrue(popupShowing())
        assertEquals("1", text(a, R.id.tv_comment))
        publish("J12 新评论")
        assertFalse(popupShowing())
        assertEquals("评论成功，获取 2积分", toast())
        assertEquals("2", text(a, R.id.tv_comment))
        assertTrue(texts(a).contains("J12 新评论"))
    }

    @Test
    fun commentsTakeRepliesLikesAndTheirWritersDeletion() {
        loginAs(READER)
        val a = open(1201)
        val root = a.window.decorView
        tapRow(root, "J12 他人评论")
        // Tapping someone else's comment opens the reply popup, and its hint names that comment's
        // writer.
        assertEquals(" 回复 新手小李", popup().findViewById<TextView>(R.id.et_comment).hint)
        publish("J12 我来回复")
        assertTrue(shows(a, "读者1291 回复 新手小李: J12 我来回复"))

        // The like counter is looked up inside that comment's row; it only reads 4 after idle()
        // lets the like request finish.
        val likes = inRow<TextView>(root, "J12 他人评论", R.id.item_msg_favor)
        assertEquals("3", likes.text.toString())
        likes.performClick()
        idle()
        assertEquals("4", likes.text.toString())

        // Tapping the reader's own comment offers deletion instead of a reply; once confirmed, no
        // view shows its text any more.
        tapRow(root, "J12 我的旧评论")
        confirmDelete()
        assertEquals(null, viewWithText(root, "J12 我的旧评论"))
    }

    @Test
    fun lockedArticleOffersSubscribingAndMissingOneCloses() {
        // For this user article 102 is locked, so the VIP layout shows and nothing is loaded into
        // the WebView.
        login("seed-token-1002", 1002, "13800001002")
        val locked = open(102)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.rl_vip_layout).visibility)
        assertTrue(shadowOf(web(locked)).lastLoadDataWithBaseURL == null)
        click(locked, R.id.tv_order)
        val order = shadowOf(app).nextStartedActivity
        assertEquals(RechargeZlOrderActivity::class.java.name, order.component!!.className)
        assertEquals(1, order.getIntExtra(RechargeZlOrderActivity.EXTRA_ZL_ID, 0))

        // An unknown id shows a message, and the screen finishes once 1500 ms of idle time have
        // passed.
        val missing = open(99999)
        assertTrue(texts(missing).contains("文章不存在或已下架"))
        idle(1500)
        assertTrue(missing.isFinishing)

        // With the session id cleared, a like tap starts the sign-in screen instead of liking.
        SpUtils.setSessionId("")
        click(open(1201), R.id.tv_favour)
        assertEquals(SignInActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun threadShowsAllRepliesAndTakesReplyDeleteAndLike() {
        loginAs(READER)
        val article = open(1202)
        // The "show all replies" row starts the thread for comment 1261; nextStartedActivity takes
        // that intent off the queue, so the next tap's start is the one followNext picks up.
        tapRow(article.window.decorView, "显示全部回复 >")
        assertEquals(1261, shadowOf(app).nextStartedActivity.getIntExtra(ReplayCommentActivity.EXTRA_COMMENT_ID, 0))
        tapRow(article.window.decorView, "新手入门课 回复 新手小李: J12 作者回复 ")
        val t = followNext<ReplayCommentActivity>()!!
        // The thread header counts 3 replies. A reply raises it to 4, and deleting the reader's
        // own reply brings it back to 3.
        assertTrue(texts(t).containsAll(listOf("J12 楼主评论", "全部回复 (3)", "@新手小李: J12 作者回复", "@读者1291: J12 楼主再回复")))

        tapRow(t.window.decorView, "@新手小李: J12 作者回复")
        assertEquals(" 回复 新手入门课", popup().findViewById<TextView>(R.id.et_comment).hint)
        publish("J12 线程回复")
        assertTrue(texts(t).containsAll(listOf("全部回复 (4)", "@新手入门课: J12 线程回复")))

        tapRow(t.window.decorView, "@新手小李: J12 我的回复")
        confirmDelete()
        assertTrue(texts(t).contains("全部回复 (3)"))

        click(t, R.id.tv_item_favour)
        assertEquals("1", text(t, R.id.tv_item_favour))
    }

    @Test
    fun webLinksOpenStocksAndPages() {
        loginAs(READER)
        val a = open(1201)
        val client = shadowOf(web(a)).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web(a), "stock://990002"))
        val stock = shadowOf(app).nextStartedActivity
        assertEquals(CodeDetailActivity::class.java.name, stock.component!!.className)
        assertEquals("990002", stock.getStringExtra(CodeDetailActivity.EXTRA_CODE))
        client.shouldOverrideUrlLoading(web(a), "https://admin.service.example/static/page.html")
        val page = followNext<ArticleDetailActivity>()!!
        assertEquals("https://admin.service.example/static/page.html", shadowOf(find(page.window.decorView, WebView::class.java)).lastLoadedUrl)

        // Clicking the first page of the host's banner opens an HTML item; its title shows as text
        // and inside the loaded data, and stock links work there too.
        val main = host()
        find(main.window.decorView, com.bigkoo.convenientbanner.ConvenientBanner::class.java)!!.let {
            ((it.getChildAt(0) as android.view.ViewGroup).getChildAt(0)).performClick()
        }
        idle()
        val html = followNext<ArticleDetailActivity>()!!
        val wv = find(html.window.decorView, WebView::class.java)!!
        assertTrue(texts(html).contains("积分商城上线"))
        assertTrue(shadowOf(wv).lastLoadDataWithBaseURL.data.contains("<h3>积分商城上线</h3>"))
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, "stock://990001"))
        assertEquals("990001", shadowOf(app).nextStartedActivity.getStringExtra(CodeDetailActivity.EXTRA_CODE))
    }

    @Test
    fun aCommentWithoutRepliesShowsItselfAndTakesTheFirstReply() {
        loginAs(READER)
        // Opens the thread directly for comment 1252, which has no replies yet, so the header
        // reads 0 and the first reply raises it to 1.
        ReplayCommentActivity.start(host(), 1252, 1, 1201)
        val t = followNext<ReplayCommentActivity>()!!
        assertTrue(texts(t).toString(), texts(t).containsAll(listOf("J12 我的旧评论", "全部回复 (0)")))
        click(t, R.id.tv_comment_btn)
        publish("J23 第一条回复")
        assertTrue(texts(t).toString(), texts(t).contains("全部回复 (1)"))
    }

    /** Binds the rows of the list holding this view again, as when they are scrolled away and back. */
    private fun rebind(v: View) {
        // Walks up the parents until it reaches a RecyclerView; this fails if the view does not
        // sit inside one.
        var p = v.parent
        while (p !is RecyclerView) p = p.parent
        // Rebinds every bound holder, and idle() lets the layout pass run before the row is read
        // again.
        p.adapter!!.notifyDataSetChanged()
        idle()
    }

    @Test
    fun aLikedCommentOrReplyStaysLikedWhenItsRowIsBoundAgainAndTheNextTapTakesTheLikeBack() {
        // The like is toggled through the row's view: 0 → 1, still 1 after the row is bound again,
        // then back to 0 on the next tap.
        loginAs(SHARER)
        val article = open(1202)
        val root = article.window.decorView
        // A lambda is used so that each read looks the view up anew, since rebinding may give the
        // row a different view.
        val comment = { inRow<TextView>(root, "J12 楼主评论", R.id.item_msg_favor) }
        fun likeRebindUnlike(like: () -> TextView) {
            like().performClick()
            idle()
            assertEquals("1", like().text.toString())
            rebind(like())
            assertEquals("1", like().text.toString())
            like().performClick()
            idle()
            assertEquals("0", like().text.toString())
        }
        likeRebindUnlike(comment)

        tapRow(root, "显示全部回复 >")
        val thread = followNext<ReplayCommentActivity>()!!
        val reply = { inRow<TextView>(thread.window.decorView, "@新手小李: J12 作者回复", R.id.item_comment_msg_tv_like) }
        likeRebindUnlike(reply)
    }
}
