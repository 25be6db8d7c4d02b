/*
 * Gives the reading-screen tests a shared seed and helpers. Before each test it marks the privacy
 * terms agreed, so the main screen opens without the consent pop-up, and adds SEED to the stub
 * server, whose tokens let loginAs sign in as one of three seeded users. The helpers drive the
 * comment pop-up and its confirm dialog, find rows by their text, and poll the main looper while
 * work on other threads finishes. SEED is one JSON object assembled from the user, row and comment
 * builders in the companion object.
 */
package com.ixvalin.gubang.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.utils.SpUtils
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * Base of the reading screens' tests (articles, trends, Q&A, sharing): own seed rows, unlisted
 * (status 0) so no list shows them, and own users 1291-1293; a tall screen so lists lay out whole.
 */
@Config(qualifiers = "w360dp-h3000dp")
abstract class ContentScreenTest : AppTest() {

    @Before
    fun seedContent() {
        SpUtils.setHasAgreeProtocol(true)
        StubServer.addSeed(SEED)
    }

    /**
     * The token and phone follow the patterns in SEED's tokens map and in user(), e.g. 1291 signs
     * in with j12-token-1291.
     */
    fun loginAs(id: Int) = login("j12-token-$id", id, "1391200$id")

    /** The main screen, from which the tests start screens with the app's own start() helpers. */
    fun host(): Activity = launch(Intent(app, MainActivity::class.java))

    /**
     * Throws when no pop-up has been shown yet.
     */
    fun popup(): View = shadowOf(app).latestPopupWindow!!.contentView

    fun popupShowing() = shadowOf(app).latestPopupWindow?.isShowing == true

    /** Types into the comment pop-up and taps publish. */
    fun publish(text: String) {
        // The pop-up is looked up again for each step, so each step acts on whichever pop-up is
        // latest at that moment.
        popup().findViewById<EditText>(R.id.et_comment).setText(text)
        popup().findViewById<View>(R.id.tv_publish).performClick()
        idle()
    }

    /** Delete in the comment pop-up, then the confirm dialog's OK. */
    fun confirmDelete() {
        popup().findViewById<View>(R.id.tv_delete).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
    }

    /** Taps the list row (nearest clickable ancestor) that shows this text. */
    fun tapRow(root: View, text: String) {
        var v = viewWithText(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        // Climbs from the text to the nearest ancestor with a click listener; with none up to the
        // root, the cast throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        idle()
    }

    /** The view with this id inside the row that shows this text. */
    fun <T : View> inRow(root: View, text: String, id: Int): T {
        var v = viewWithText(root, text) as View
        // Climbs until an ancestor contains the id, so the result is the first such view inside
        // the smallest enclosing container that has one.
        while (v.findViewById<View>(id) == null) v = v.parent as View
        return v.findViewById(id)
    }

    /** Whether some visible text on the screen contains this. */
    fun shows(a: Activity, part: String) = texts(a).any { it.contains(part) }

    fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(v: View, cls: Class<T>): T? {
        // Depth first, v itself included, returning the first match.
        if (cls.isInstance(v)) return v as T
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cls)?.let { return it }
        return null
    }

    /** ClickUtils takes a tap that comes within 1 s (wall clock) of the one before as a double tap and drops it. */
    fun pastDoubleTapWindow() = Thread.sleep(1000)

    /** For work on other threads (image loading): idles the main looper until the condition holds. */
    fun waitFor(what: String, cond: () -> Boolean) {
        // At most 200 rounds of 10 ms looper time and a 50 ms sleep, so it gives up after about 10
        // s of sleeping.
        repeat(200) {
            if (cond()) return
            idle(10)
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    companion object {
        const val READER = 1291
        const val ASKER = 1292
        const val SHARER = 1293

        /**
         * JSON for one seeded user; its phone is 1391200 followed by the id, matching loginAs.
         */
        fun user(id: Int) = """{"id": $id, "mobilePhone": "1391200$id", "nickName": "读者$id", "avatarUrl": "https://admin.service.example/static/avatar/u$id.png",
            "points": 0, "yanDou": 0, "userType": 0, "tqStatus": "稳健型", "lastTqTime": "2026-11-18 10:00:00", "createTime": "2026-11-01 09:00:00"}"""

        /**
         * Yields a JSON member, not an object, e.g. row("users", a, b) gives "users": [a,b]; SEED
         * joins these members inside one pair of braces.
         */
        fun row(table: String, vararg rows: String) = "\"$table\": [${rows.joinToString(",")}]"

        /**
         * Fields shared by the seeded articles, trends and questions; status 0 keeps them out of
         * every list.
         */
        const val T = "\"status\": 0, \"isDel\": 0, \"createTime\": \"2026-12-01 10:00:00\", \"upTime\": \"2026-12-01 10:00:00\""

        /**
         * The text goes into the JSON as is, so it must hold no double quotes; the minute of
         * createTime is id % 10, e.g. 1263 gives minute 03.
         */
        fun comment(id: Int, type: Int, subject: Int, parent: Int, from: Int, to: Int, text: String, likes: Int = 0) =
            """{"id": $id, "commentType": $type, "subjectId": $subject, "parentId": $parent, "fromUid": $from, "toUid": $to, "content": "$text",
            "isDel": 0, "isRead": 1, "likeSum": $likes, "createTime": "2026-12-02 10:0${id % 10}:00"}"""

        /**
         * Type 1 comments have article ids as subjects and type 2 the question 3201; 1262 to 1264
         * have parentId 1261, so they are replies under it, 1263 being READER's. Answers 3211 and
         * 3212 carry sort 1 and 2, and the trend holds three images.
         */
        val SEED = "{" + listOf(
                """"tokens": {"j12-token-1291": 1291, "j12-token-1292": 1292, "j12-token-1293": 1293}""",
                row("users", user(READER), user(ASKER), user(SHARER)),
                row("articles",
                        """{"id": 1201, "zlId": 4, "isOpen": 1, $T, "title": "J12 读懂成交量", "summary": "量在价先", "content": "<p>J12 正文：量在价先</p>",
                        "cover": "https://admin.service.example/static/cover/j12.png", "stockCode": "990002", "stockName": "丙丁医药", "increPer": "2.35",
                        "likeSum": 5, "collectionSum": 2, "commentSum": 1, "readingSum": 10}""",
                        """{"id": 1202, "zlId": 4, "isOpen": 1, $T, "title": "J12 讨论串", "summary": "", "content": "<p>J12</p>", "likeSum": 0, "commentSum": 4}"""),
                row("comments",
                        comment(1251, 1, 1201, 0, 1002, 2004, "J12 他人评论", 3),
                        comment(1252, 1, 1201, 0, READER, 2004, "J12 我的旧评论"),
                        comment(1261, 1, 1202, 0, 1002, 2004, "J12 楼主评论"),
                        comment(1262, 1, 1202, 1261, 2004, 1002, "J12 作者回复"),
                        comment(1263, 1, 1202, 1261, READER, 1002, "J12 我的回复"),
                        comment(1264, 1, 1202, 1261, 1002, READER, "J12 楼主再回复"),
                        comment(3251, 2, 3201, 0, 1002, 2004, "J12 问答评论", 2),
                        comment(3252, 2, 3201, 0, ASKER, 2004, "J12 我的问答评论")),
                row("trends",
                        """{"id": 2201, "zlId": 4, "isOpen": 1, $T, "title": "J12 微评", "content": "J12 微评内容：缩量回调", "likeSum": 7, "collectionSum": 1,
                        "commentSum": 0, "readingSum": 3, "trendsImgList": [
                        {"id": 2211, "zlTrendsId": 2201, "zlId": 4, "imgSrc": "https://admin.service.example/static/trend/j12-1.png"},
                        {"id": 2212, "zlTrendsId": 2201, "zlId": 4, "imgSrc": "https://admin.service.example/static/trend/j12-2.png"},
                        {"id": 2213, "zlTrendsId": 2201, "zlId": 4, "imgSrc": "https://admin.service.example/static/trend/j12-3.png"}]}"""),
                row("questions",
                        """{"id": 3201, "zlId": 4, "isOpen": 1, $T, "askerUid": 1002, "title": "J12 缩量上涨", "detail": "J12 缩量上涨能持续吗？",
                        "content": "J12 缩量上涨能持续吗？", "stockLabelArr": "丙丁医药(990002)", "stockLabelCodeArr": "990002", "stockLabelNameArr": "丙丁医药",
                        "likeSum": 0, "collectionSum": 0, "commentSum": 2, "readingSum": 0}"""),
                row("answers",
                        """{"id": 3211, "zlQuestionId": 3201, "zlId": 4, "sort": 1, "isDel": 0, "likeSum": 4, "createTime": "2026-12-02 11:00:00", "content": "J12 解答一：量能不足难持续"}""",
                        """{"id": 3212, "zlQuestionId": 3201, "zlId": 3, "sort": 2, "isDel": 0, "likeSum": 1, "createTime": "2026-12-02 12:00:00", "content": "J12 解答二：看板块轮动"}""")
        ).joinToString(",") + "}"
    }
}
