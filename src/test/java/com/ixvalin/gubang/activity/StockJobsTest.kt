/*
 * Exercises the watchlist tab, the add-stock search and the stock detail screen against follows
 * seeded per user. Each test signs in as one of three seeded users, opens the watchlist tab on the
 * main screen and keeps its fragment view, so checks can see how changes made on other screens
 * reach that tab. Rows are read back as the seeded stock names in screen order, and a row is found
 * by climbing from its name to the ll_content container.
 */
package com.ixvalin.gubang.activity

import android.content.Intent
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.fragment.CodeSelfFragment
import com.ixvalin.gubang.utils.SpUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Issue 14: watchlist, adding and removing stocks, stock detail. */
class StockJobsTest : AppTest() {
    /**
     * Only these names count in rows(), so other text on the screen is ignored.
     */
    private val names = listOf("甲乙科技", "丙丁医药", "戊己能源", "庚辛制造", "壬癸银行")

    /**
     * Each pair is a user offset and "code,stick,month": the first becomes follow 13011 by user
     * 13011 on 990001, unpinned, created in month 09.
     */
    @Before
    fun seed() {
        // 13011 follows three stocks (丙丁医药 pinned), 13012 none, 13013 甲乙科技.
        val follows = listOf(11 to "990001,0,09", 11 to "990004,0,11", 11 to "990002,1,08", 13 to "990001,0,10")
            .mapIndexed { i, (u, f) ->
                val (code, stick, month) = f.split(",")
                """{"id":${13011 + i},"userId":${13000 + u},"stockCode":"$code","stick":$stick,"createTime":"2026-$month-01 10:00:00"}"""
            }
        // Users 13011 to 13013, each with phone 139130000 followed by the offset, as watchlist()
        // signs in.
        val users = (11..13).joinToString(",") { """{"id":${13000 + it},"mobilePhone":"139130000$it","nickName":"股友J13-$it","createTime":"2026-12-01 09:00:00"}""" }
        // One token per user, j13-t plus the offset, so watchlist(n) logs in as 13000 + n.
        StubServer.addSeed("""{"tokens":{"j13-t11":13011,"j13-t12":13012,"j13-t13":13013},"users":[$users],"follows":[${follows.joinToString(",")}]}""")
        SpUtils.setHasAgreeProtocol(true)
    }

    private fun watchlist(n: Int): Pair<MainActivity, View> {
        login("j13-t$n", 13000 + n, "139130000$n")
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.tab_question).performClick()
        idle()
        // The fragment is found by its class name as tag, and its view is kept so later changes
        // made on other screens can be read from it.
        return main to main.supportFragmentManager.findFragmentByTag(CodeSelfFragment::class.java.name)!!.view!!
    }

    private fun rows(root: View) = texts(root).filter { it in names }

    /**
     * Throws NoSuchElementException when no ancestor of the name has id ll_content.
     */
    private fun row(tab: View, name: String) = generateSequence(viewWithText(tab, name)) { it.parent as? View }.first { it.id == R.id.ll_content }

    private fun longPress(tab: View, name: String): View {
        // The row is looked up again after idle, and the menu is ll_pop in the row's parent.
        row(tab, name).performLongClick()
        idle()
        return (row(tab, name).parent as View).findViewById(R.id.ll_pop)
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /**
     * Depth-first search for the indicator title showing this text.
     */
    private fun tabTitle(root: View, text: String): View? =
        if (root is ClipPagerTitleView && root.text == text) root
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { tabTitle(g.getChildAt(it), text) }.firstOrNull() }

    @Test
    fun watchlistShowsQuotesPinsOrDeletesByLongPressAndSortsByHeader() {
        val (_, tab) = watchlist(11)
        // Pinned 丙丁医药 comes first, then the unpinned follows newest first: 990004 (month 11)
        // before 990001 (month 09), which leaves 庚辛制造 as 990004.
        assertEquals(listOf("丙丁医药", "庚辛制造", "甲乙科技"), rows(tab))
        assertEquals(color(R.color.c_E30117), (viewWithText(tab, "+3.52%") as TextView).currentTextColor)
        assertEquals(color(R.color.c_04BB52), (viewWithText(tab, "-1.08%") as TextView).currentTextColor)
        assertTrue(texts(tab).containsAll(listOf("sh990001", "25.86", "18.33", "长按可置顶或删除")))

        assertEquals(View.VISIBLE, longPress(tab, "庚辛制造").visibility)
        clickItem(tab, "置顶")
        assertEquals("置顶成功”", toast())
        // Pinning moves 庚辛制造 to the top; unpinning 丙丁医药 then puts it after 甲乙科技, since its follow
        // (month 08) is the oldest.
        assertEquals(listOf("庚辛制造", "丙丁医药", "甲乙科技"), rows(tab))
        assertTrue(texts(longPress(tab, "丙丁医药")).contains("取消置顶"))
        clickItem(tab, "取消置顶")
        assertEquals("置顶已取消”", toast())
        assertEquals(listOf("庚辛制造", "甲乙科技", "丙丁医药"), rows(tab))
        longPress(tab, "庚辛制造")
        clickItem(tab, "删除")
        assertEquals("已移除“自选”", toast())
        assertEquals(listOf("甲乙科技", "丙丁医药"), rows(tab))

        // Price: high to low, then low to high; change: high to low.
        tab.findViewById<View>(R.id.tv_price).performClick()
        idle()
        // So 丙丁医药's price is above 甲乙科技's, and the next click reverses the order.
        assertEquals(listOf("丙丁医药", "甲乙科技"), rows(tab))
        tab.findViewById<View>(R.id.tv_price).performClick()
        idle()
        assertEquals(listOf("甲乙科技", "丙丁医药"), rows(tab))
        tab.findViewById<View>(R.id.tv_increPer).performClick()
        idle()
        assertEquals(listOf("甲乙科技", "丙丁医药"), rows(tab))
    }

    @Test
    fun searchingAddsAndRemovesAStockAndTheWatchlistFollows() {
        val (_, tab) = watchlist(12)
        // User 13012 follows nothing, so the tab starts on its empty text.
        assertTrue(texts(tab).contains("当前选择暂无数据"))
        clickItem(tab, "添加自选")
        val add = followNext<AddCodeSelfActivity>()!!
        val search = add.findViewById<EditText>(R.id.add_people_search_et)
        search.setText("丙丁")
        idle()
        assertEquals(listOf("丙丁医药"), rows(add.window.decorView))
        clickItem(add, "加自选")
        assertEquals("已添加至“自选”", toast())
        assertTrue(texts(add).contains("删自选"))
        // The tab belongs to the main screen behind the search screen, so this checks that the
        // watchlist updates while another screen is on top.
        assertEquals(listOf("丙丁医药"), rows(tab))
        clickItem(add, "删自选")
        assertEquals("已移除“自选”", toast())
        assertTrue(texts(add).contains("加自选"))
        assertTrue(texts(tab).contains("当前选择暂无数据"))

        search.setText("无此股票")
        idle()
        // A search with no match shows the page's empty layout.
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.base_page_empty_layout).visibility)
    }

    @Test
    fun stockDetailShowsQuoteChartsByTabContentAndFollowButton() {
        val (_, tab) = watchlist(13)
        clickItem(tab, "甲乙科技")
        val detail = followNext<CodeDetailActivity>()!!
        assertTrue(texts(detail).toString(), texts(detail).containsAll(listOf("甲乙科技 sh990001", "25.86", "+0.88", "+3.52%", "25.02", "24.98", "26.10", "24.90", "356820", "删自选")))

        val pager = detail.findViewById<ViewPager>(R.id.vp_code_item)
        // The pager opens on page 1, and the 周K title selects page 2.
        assertEquals(1, pager.currentItem)
        tabTitle(detail.window.decorView, "周K")!!.performClick()
        idle()
        assertEquals(2, pager.currentItem)
        (pager.adapter as FragmentPagerAdapter).getItem(2).view!!.findViewById<View>(R.id.img_pic).performClick()
        // Read from the shadow without following it: the extras give position 2 and a URL list
        // whose third entry is the weekly chart.
        val pictures = shadowOf(app).nextStartedActivity.extras!!
        assertEquals(2, pictures.getInt(PicNewActivity.EXTRAL_POSITION))
        assertTrue(pictures.getStringArrayList(PicNewActivity.EXTRAL_URL)!![2].endsWith("990001-week.png"))

        clickItem(detail, "删自选")
        assertEquals("已移除“自选”", toast())
        assertTrue(texts(tab).contains("当前选择暂无数据"))
        clickItem(detail, "加自选")
        assertEquals("已添加至“自选”", toast())
        assertEquals(listOf("甲乙科技"), rows(tab))

        // Scrolls half a list height at a time until the row shows, reaching rows below the first
        // screen.
        scrollTo(detail.findViewById(R.id.rv_list), "盘中提示")
        scrollTo(detail.findViewById(R.id.rv_list), "分歧转一致、回踩确认、换手突破，三个买点各有前提。")
    }

    @Test
    fun searchPagesKeepTheirStocksOnAFailureAndDropALatePage() {
        // Adds 21 stocks; %02d pads the index, e.g. 5 gives code 992305, gid sh992305 and name
        // J23股05.
        StubServer.addSeed("""{"stocks":[${(1..21).joinToString(",") { """{"id":${2300 + it},"stockCode":"9923%02d","stockGid":"sh9923%02d","stockName":"J23股%02d","nowPri":"1.00","increPer":"0.10"}""".format(it, it, it) }}]}""")
        val (_, tab) = watchlist(12)
        clickItem(tab, "添加自选")
        val add = followNext<AddCodeSelfActivity>()!!
        // The next page-2 search request fails.
        StubServer.failNext("stock/search\\?pageNum=2&")
        val search = add.findViewById<EditText>(R.id.add_people_search_et)
        search.setText("J23股")
        idle()
        val list = add.findViewById<RecyclerView>(R.id.rv_list)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        // After the retry all 21 stocks are in the adapter, so the failure kept the first page and
        // the retry added the rest.
        clickItem(list, "加载失败，点击重试")
        assertEquals(21, (list.adapter as BaseQuickAdapter<*, *>).data.size)

        // A later page still on its way when the text changes is dropped, not shown as page 1.
        search.setText("J23股")
        idle()
        // Requests on the IO scheduler now wait here, so the page-2 request started by scrolling
        // stays in flight.
        val slow = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { slow }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // With the trampoline back this search answers at once: J23股0 matches J23股01 to J23股09,
        // nine rows.
        search.setText("J23股0")
        idle()
        // The held page is released last; the count stays 9, so the late page was not added.
        slow.triggerActions()
        assertEquals(9, (list.adapter as BaseQuickAdapter<*, *>).data.size)
    }
}
