/*
 * Each test builds one piece on a bare Activity from Robolectric.setupActivity, which is created
 * lazily on first use. It drives that piece with clicks: the comment window's publish button with
 * blank and padded text, the pay-type list's choice as passed to the confirm listener, and message
 * rows bound from two CommentMsgBean values after SpUtils sets the current user id. The lists are
 * measured and laid out by hand so that their rows exist before they are read.
 */
package com.ixvalin.gubang.pop

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.MyMsgAdapter
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The comment input and pay type windows, and a message row, as the screens that use them show them. */
class PopWindowsTest : AppTest() {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own Activity.
     */
    private val activity by lazy { Robolectric.setupActivity(Activity::class.java) }

    @Test
    fun commentWindowPublishesOnlyAFilledComment() {
        val published = ArrayList<String?>()
        val window = CommentEditWindow(activity, "写评论", true)
        window.setPublishClickListener(object : CommentEditWindow.OnPublishClickListener {
            override fun onPublishClick(msg: String?) {
                published.add(msg)
            }
        })
        window.showAtBottom(activity.window.decorView, "回复 老王")
        val edit = window.contentView.findViewById<EditText>(R.id.et_comment)
        assertEquals("回复 老王", edit.hint.toString())
        val publish = window.contentView.findViewById<View>(R.id.tv_publish)
        // Text made only of spaces is not published, and the window stays open.
        edit.setText("  ")
        publish.performClick()
        assertTrue(published.isEmpty())
        assertTrue(window.isShowing)
        // Padded text is passed on trimmed, and publishing closes the window.
        edit.setText(" 说得好 ")
        publish.performClick()
        assertEquals(listOf("说得好"), published)
        assertFalse(window.isShowing)
    }

    @Test
    fun payTypeWindowReportsTheChosenType() {
        // chosen starts at 0, so a confirm that reports nothing leaves it at 0.
        var chosen = 0
        val window = PayTypeWindow(activity, true)
        window.setOnConfirmClickListener(object : PayTypeWindow.OnConfirmClickListener {
            override fun onConfirmClick(payType: Int) {
                chosen = payType
            }
        })
        window.showAtBottom(activity.window.decorView, "")
        idle()
        val list = window.contentView.findViewById<RecyclerView>(R.id.rv_pay_type)
        // The list is measured unbounded and laid out at 480 by 400 so that RecyclerView creates
        // its rows.
        list.measure(0, 0)
        list.layout(0, 0, 480, 400)
        assertEquals(listOf("支付宝支付", "微信支付"), texts(list))
        // The click goes to the row, which is the parent of the text view.
        viewWithText(list, "微信支付")!!.let { it.parent as View }.performClick()
        window.contentView.findViewById<View>(R.id.tv_confirm).performClick()
        // The second option in the list is reported as 2.
        assertEquals(2, chosen)
        assertFalse(window.isShowing)
    }

    @Test
    fun messageRowShowsTheSenderTheReplyAndItsSubject() {
        // The signed-in user 1001 is different from both senders, 1002 and 1003.
        SpUtils.setUserId(1001)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        val adapter = MyMsgAdapter()
        list.adapter = adapter
        adapter.setNewData(listOf(
                CommentMsgBean().apply { fromNickName = "老王"; fromUid = 1002; fromIsAuthor = 1; content = "同意"; subjectTitle = "晨间财经速递"; commentType = 1 },
                CommentMsgBean().apply { fromNickName = "小李"; fromUid = 1003; isDel = 1; content = "删了"; subjectTitle = "午间快讯"; commentType = 3 }))
        activity.setContentView(list)
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        val first = texts(list.getChildAt(0))
        assertTrue(first.toString(), first.containsAll(listOf("老王", "回复了您: 同意", "晨间财经速递")))
        // The author label shows because fromIsAuthor is 1.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<TextView>(R.id.tv_zuozhe).visibility)
        val second = texts(list.getChildAt(1))
        assertTrue(second.toString(), second.containsAll(listOf("小李", "午间快讯")))
        // A deleted message hides its reply text and shows the deleted label instead.
        assertFalse(second.toString(), second.contains("回复了您: 删了"))
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<TextView>(R.id.tv_deleted).visibility)
    }
}
