/*
 * Tests the trend detail screen as the SHARER user. It covers the trend's text and three pictures,
 * the like, collect and comment counters, the picture viewer, the prompt for a trend locked behind
 * a column, and a launch by plain intent with no launching screen remembered.
 */
package com.ixvalin.gubang.activity.specialcolumn

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.ContentScreenTest
import com.ixvalin.gubang.activity.PicNewActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DynamicDetailTest : ContentScreenTest() {

    /**
     * Opens trend id within column zlId from the host screen and returns the screen that was
     * started.
     */
    private fun open(id: Int, zlId: Int): DynamicDetailActivity {
        DynamicDetailActivity.start(host(), id, zlId)
        return followNext()!!
    }

    @Test
    fun trendShowsAndTakesLikeCollectionAndComment() {
        loginAs(SHARER)
        val a = open(2201, 4)
        assertTrue(texts(a).containsAll(listOf("J12 微评", "J12 微评内容：缩量回调", "新手入门课")))
        assertEquals(3, a.findViewById<RecyclerView>(R.id.rv_grid_pic).adapter!!.itemCount)

        // Likes toggle 7, 8, 7, and the comment counter goes from 0 to 1 after one published
        // comment.
        assertEquals("7", text(a, R.id.tv_favour))
        click(a, R.id.tv_favour)
        assertEquals("8", text(a, R.id.tv_favour))
        click(a, R.id.tv_favour)
        assertEquals("7", text(a, R.id.tv_favour))
        click(a, R.id.tv_collection)
        assertEquals("已收藏", toast())
        click(a, R.id.tv_collection)
        assertEquals("已取消收藏", toast())

        assertEquals("0", text(a, R.id.tv_comment))
        click(a, R.id.tv_comment_btn)
        publish("J12 微评评论")
        assertEquals("1", text(a, R.id.tv_comment))
    }

    @Test
    fun pictureOpensTheViewerWhichPagesAndClosesOnATap() {
        loginAs(SHARER)
        val a = open(2201, 4)
        val grid = a.findViewById<RecyclerView>(R.id.rv_grid_pic)
        // Tapping the second grid picture opens the viewer at 2/3, and scrolling its pages to
        // index 2 shows 3/3.
        grid.getChildAt(1).findViewById<android.view.View>(R.id.img_group).performClick()
        val viewer = followNext<PicNewActivity>()!!
        idle(100)
        assertEquals("2/3", text(viewer, R.id.current_position_tv))
        val pages = viewer.findViewById<RecyclerView>(R.id.content_rv)
        pages.scrollToPosition(2)
        idle(100)
        assertEquals("3/3", text(viewer, R.id.current_position_tv))
        // Tapping the photo of the first attached page closes the viewer.
        pages.getChildAt(0).findViewById<PhotoView>(R.id.picture_iv).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun lockedTrendPromptsToSubscribeToItsColumn() {
        loginAs(SHARER)
        // Trend 202 of column 1 is locked for this user, and its subscribe prompt opens the order
        // screen for that column.
        val a = open(202, 1)
        assertTrue(texts(a).contains("专栏微评仅对订阅用户开放"))
        clickText(a, "订阅")
        val order = followNext<RechargeZlOrderActivity>()!!
        assertTrue(texts(order).toString(), texts(order).contains("龙头研究社"))
    }

    @Test
    fun aTrendOpenedWithoutItsStartMethodShowsAndTakesALike() {
        loginAs(SHARER)
        // As after the app's process was restored: no launching screen is remembered.
        DynamicDetailActivity.activity = null
        val a = launch<DynamicDetailActivity>(Intent(app, DynamicDetailActivity::class.java)
                .putExtra(DynamicDetailActivity.EXTRA_TREND_ID, 2201).putExtra(DynamicDetailActivity.EXTRA_ZL_ID, 4))
        // Without a launching screen the like still goes from 7 to 8, and the last tap undoes it.
        assertEquals("7", text(a, R.id.tv_favour))
        click(a, R.id.tv_favour)
        assertEquals("8", text(a, R.id.tv_favour))
        click(a, R.id.tv_favour)
    }
}
