package com.ixvalin.gubang.home

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.SearchActivity
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.fragment.SearchPagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.StubServer

class SearchTest : AppTest() {

    private fun openSearch(): SearchActivity {
        openFeed().findViewById<View>(R.id.title_view).findViewById<View>(R.id.left_drawable).performClick()
        return followNext()!!
    }

    private fun SearchActivity.type(text: String) {
        findViewById<EditText>(R.id.add_people_search_et).setText(text)
        idle(50)
    }

    private fun SearchActivity.tab(i: Int): View = supportFragmentManager.fragments
        .first { it is SearchPagerFragment && it.arguments!!.getInt(SearchPagerFragment.EXTRA_POSITION) == i }.view!!

    /** The part of the text shown in the highlight colour. */
    private fun highlighted(root: View, text: String): String {
        val shown = findText(root, text)!!.text as Spanned
        val span = shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).single()
        return shown.substring(shown.getSpanStart(span), shown.getSpanEnd(span))
    }

    @Test
    fun typingSearchesEachTabHighlightsMatchesAndShowsWhenNothingMatches() {
        login()
        val search = openSearch()
        search.type("龙头")
        assertEquals("龙头", highlighted(search.tab(0), "龙头股的三个买点"))
        clickText(search, "订阅")
        assertEquals("龙头", highlighted(search.tab(1), "龙头股的三个买点"))

        search.type("现金流")
        assertEquals(listOf("没有找到匹配的内容哦~"), texts(search.tab(1)))
        assertTrue(findText(search.tab(0), "财报季如何读懂现金流") != null)

        clickText(search, "股票")
        assertEquals(listOf("没有找到匹配的内容哦~"), texts(search.tab(2)))
        search.type("甲乙")
        assertEquals("甲乙", highlighted(search.tab(2), "甲乙科技"))
    }

    @Test
    fun aStockFoundIsAddedToAndRemovedFromTheWatchlistOnceLoggedIn() {
        val search = openSearch()
        search.type("丙丁")
        clickText(search, "股票")
        clickText(search, "加自选")
        assertEquals(SignInActivity::class.java.name, nextStartedClass())

        StubServer.addSeed("""{"users":[{"id":11002,"mobilePhone":"13811011002","nickName":"自选新手","tqStatus":"未评级"}],"tokens":{"j11-token-11002":11002}}""")
        login("j11-token-11002", 11002, "13811011002")
        clickText(search, "加自选")
        assertEquals("已添加至“自选”", toast())
        assertTrue(texts(search.tab(2)).containsAll(listOf("丙丁医药", "删自选")))
        clickText(search, "删自选")
        assertEquals("已移除“自选”", toast())
        assertTrue(texts(search.tab(2)).containsAll(listOf("丙丁医药", "加自选")))
    }
}
