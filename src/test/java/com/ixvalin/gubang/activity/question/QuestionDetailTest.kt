/*
 * Tests the question detail screen and asking a question, as the ASKER user. It covers expert
 * answers, like toggles on an answer, collecting and uncollecting, comments with replies, likes
 * and deletion, the stock label, and a new question that then shows in my questions. Each check
 * reads visible texts, toasts or started screens after a tap and an idle.
 */
package com.ixvalin.gubang.activity.question

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.ContentScreenTest
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.activity.mine.MyQuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QuestionDetailTest : ContentScreenTest() {

    /**
     * Starts the question with the given id from the host screen and returns the screen that was
     * started.
     */
    private fun open(id: Int): QuestionDetailActivity {
        QuestionDetailActivity.start(host(), id)
        return followNext()!!
    }

    @Test
    fun questionShowsExpertAnswersAndTakesLikesCollectionAndComments() {
        loginAs(ASKER)
        val a = open(3201)
        val root = a.window.decorView
        assertTrue(texts(a).containsAll(listOf("J12 缩量上涨能持续吗？", "丙丁医药 990002", "来自2位专家的解答", "新手入门课",
                "J12 解答一：量能不足难持续", "晨间财经速递", "J12 解答二：看板块轮动", "评论 (2)", "J12 问答评论")))

        // A lambda, so each read finds the row again. The first answer's likes go 4, 5, 4 as the
        // same button is tapped twice.
        val likes = { inRow<TextView>(root, "J12 解答一：量能不足难持续", R.id.tv_detail_favour).text.toString() }
        assertEquals("4", likes())
        inRow<TextView>(root, "J12 解答一：量能不足难持续", R.id.tv_detail_favour).performClick()
        idle()
        assertEquals("5", likes())
        inRow<TextView>(root, "J12 解答一：量能不足难持续", R.id.tv_detail_favour).performClick()
        idle()
        assertEquals("4", likes())

        // Collecting toggles: the first tap collects and the second removes it, each with its own
        // toast.
        click(a, R.id.tv_collection)
        assertEquals("已收藏", toast())
        click(a, R.id.tv_collection)
        assertEquals("已取消收藏", toast())

        click(a, R.id.tv_comment_btn)
        publish("J12 问答新评论")
        assertTrue(texts(a).containsAll(listOf("评论 (3)", "J12 问答新评论")))
    }

    @Test
    fun commentsTakeRepliesLikesAndDeletionAndTheStockLabelOpensTheStock() {
        loginAs(ASKER)
        val a = open(3201)
        val root = a.window.decorView
        tapRow(root, "J12 问答评论")
        // Tapping another user's comment opens the reply box, hinted with that comment's author.
        assertEquals(" 回复 新手小李", popup().findViewById<TextView>(R.id.et_comment).hint)
        publish("J12 问答回复")
        assertTrue(shows(a, "读者1292 回复 新手小李: J12 问答回复"))

        inRow<TextView>(root, "J12 问答评论", R.id.item_msg_favor).performClick()
        idle()
        assertEquals("3", inRow<TextView>(root, "J12 问答评论", R.id.item_msg_favor).text.toString())

        // Tapping the user's own comment instead asks to delete it, and once this is confirmed the
        // row is gone.
        tapRow(root, "J12 我的问答评论")
        confirmDelete()
        assertEquals(null, viewWithText(root, "J12 我的问答评论"))

        clickText(a, "丙丁医药 990002")
        // The stock label starts the stock screen with code 990002 in EXTRA_CODE.
        assertEquals("990002", app.let { org.robolectric.Shadows.shadowOf(it).nextStartedActivity.getStringExtra(CodeDetailActivity.EXTRA_CODE) })
    }

    @Test
    fun askingEnablesSubmitWithTextAndListsTheQuestionInMyQuestions() {
        loginAs(ASKER)
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        click(main, R.id.tab_fast_read)
        click(main, R.id.img_question_add)
        val ask = followNext<AddQuestionActivity>()!!
        val submit = ask.findViewById<View>(R.id.tv_login_btn)
        // Submit stays disabled until the question field has text. The double-tap window is waited
        // out before the tap.
        assertFalse(submit.isEnabled)
        ask.findViewById<EditText>(R.id.et_setting).setText("J12 提问：放量滞涨怎么办？")
        idle()
        assertTrue(submit.isEnabled)
        pastDoubleTapWindow()
        submit.performClick()
        idle()
        assertEquals("问题提交成功", toast())
        assertTrue(ask.isFinishing)
        // After submitting, my questions is started and lists the new question.
        val mine = followNext<MyQuestionActivity>()!!
        assertTrue(texts(mine).toString(), texts(mine).any { it.contains("J12 提问：放量滞涨怎么办？") })
    }
}
