/*
 * Tests the mine tab of the main screen and every screen it opens: check-in, unread badge, points
 * and their rules, message tabs, collections, own questions, risk evaluation, about, profile
 * edits, avatar upload and failed paging. Each test seeds its own user with user(), may add
 * unpublished content with content(), signs in and opens the tab through myPage. It then reaches
 * screens by clicking views of MineFragment or rows of lists and following the activity that gets
 * started. Some setup goes straight to the API as the signed-in user, so that comments, shares or
 * collections already exist when a screen loads. The row helpers scroll each adapter position into
 * view, because a RecyclerView only has holders for rows it has bound. HostMediaStore answers the
 * content Uri that a picked gallery image arrives as.
 */
package com.ixvalin.gubang.activity.mine

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.RetrofitUtils
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationResultActivity
import com.ixvalin.gubang.activity.question.QuestionDetailActivity
import com.ixvalin.gubang.config.ConstantsConfig.COMMENT_TYPE_ARTICLE
import com.ixvalin.gubang.config.ConstantsConfig.COMMENT_TYPE_DYNEMIC
import com.ixvalin.gubang.config.ConstantsConfig.COMMENT_TYPE_QUESTION
import com.ixvalin.gubang.activity.specialcolumn.DynamicDetailActivity
import com.ixvalin.gubang.bean.IntegrationBean
import com.ixvalin.gubang.bean.LevelBean
import com.ixvalin.gubang.bean.PointsSettingBean
import com.ixvalin.gubang.fragment.MineFragment
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO

/** My page and the screens it opens, each test with its own users (ids 15xx, token "j15-<id>"). */
class MineJobsTest : AppTest() {

    /**
     * Seeds a user with token "j15-<id>", phone "1390000" followed by the id and nickname "股友"
     * followed by the id. For example, user(1501, points = 40) gives phone 13900001501 and 40
     * points. The extra JSON in more is pasted inside the seed object, so it must begin with a
     * comma.
     */
    private fun user(id: Int, points: Int = 0, paidColumn1: Boolean = false, more: String = "") {
        // When paidColumn1 is false, sub is empty and the seed object ends after users; otherwise
        // the user gets a paid subscription to column 1.
        val sub = if (!paidColumn1) "" else ""","subscriptions":[{"id":$id,"userId":$id,"zlId":1,"kind":"paid","startTime":"2026-01-01 00:00:00","endTime":"2099-12-31 23:59:59"}]"""
        StubServer.addSeed("""{"tokens":{"j15-$id":$id},"users":[{"id":$id,"mobilePhone":"1390000$id","nickName":"股友$id",
            "avatarUrl":"https://admin.service.example/static/avatar/u$id.png","points":$points,"userType":0,"tqStatus":"未评级"}]$sub$more}""")
    }

    /**
     * Uses the same token and phone that user() seeded, so it must come after user(id).
     */
    private fun signIn(id: Int) = login("j15-$id", id, "1390000$id")

    /** This class's own content, unpublished (status 0) so that other tests' feeds stay as seeded. */
    private fun content() {
        // Every row is seeded with status 0 and isDel 0, and its summary and content both equal
        // the title.
        fun row(id: Int, zl: Int, open: Int, title: String) =
            """{"id":$id,"zlId":$zl,"isOpen":$open,"status":0,"isDel":0,"title":"$title","summary":"$title","content":"$title","createTime":"2026-01-05 09:00:00","upTime":"2026-01-05 09:00:00"}"""
        // Seeds one article in column 3, three trends and one question in column 4. The trends are
        // 15201 (column 1, open), 15202 (column 1, not open) and 15203 (column 2, not open), and
        // later tests click them by title.
        StubServer.addSeed("""{"articles":[${row(15101, 3, 1, "均线入门")}],
            "trends":[${row(15201, 1, 1, "开盘观察")},${row(15202, 1, 0, "尾盘策略")},${row(15203, 2, 0, "持仓笔记")}],
            "questions":[${row(15301, 4, 1, "如何看量能")}]}""")
    }

    /**
     * Sets the agreement flag and signs in before the main screen is launched, then taps the mine
     * tab so that MineFragment gets created.
     */
    private fun myPage(id: Int): MainActivity {
        SpUtils.setHasAgreeProtocol(true)
        signIn(id)
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        tap(main.findViewById(R.id.tab_mine))
        return main
    }

    /**
     * The fragment is found by its class name used as tag; the !! fails if the mine tab has not
     * been shown.
     */
    private fun MainActivity.mine() = supportFragmentManager.findFragmentByTag(MineFragment::class.java.name)!!.view!!

    /**
     * Clicks a view of the mine fragment by id, idles so the click's work runs, and returns the
     * activity it started.
     */
    private fun open(main: MainActivity, id: Int): Activity {
        main.mine().findViewById<View>(id).performClick()
        idle()
        return followNext()!!
    }

    private fun list(a: Activity, id: Int = R.id.rv_list) = a.findViewById<RecyclerView>(id)

    /** Scrolls the list to the row showing this text and clicks it there (the nearest view with a click listener). */
    private fun clickRow(list: RecyclerView, text: String) {
        // Depth-first search for the first TextView whose text contains the wanted text.
        fun find(v: View): View? = if (v is TextView && v.text.contains(text)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        // Only a bound holder can be searched, so each position is scrolled to in turn. A position
        // with no holder, or with no matching text, is skipped by continue.
        for (p in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(p)
            idle()
            var v = list.findViewHolderForAdapterPosition(p)?.itemView?.let { find(it) } ?: continue
            // Climbs from the matching text to the nearest ancestor with a click listener, since
            // the listener may sit on the item view or on one of its children.
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
            idle()
            return
        }
        fail("no row showing $text")
    }

    /** The texts of every row, each scrolled into view in turn. */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).flatMap { p ->
        list.scrollToPosition(p)
        // A position that still has no holder after scrolling adds no texts.
        idle()
        list.findViewHolderForAdapterPosition(p)?.itemView?.let { texts(it) } ?: emptyList()
    }

    private fun started(cls: Class<*>, key: String, id: Int) {
        // Takes the next started intent off the queue and checks its target class and its int
        // extra. The default of -1 makes a missing extra fail the check.
        val next = shadowOf(app).nextStartedActivity!!
        assertEquals(cls.name, next.component!!.className)
        assertEquals(id, next.getIntExtra(key, -1))
    }

    /**
     * The app's network singleton; its calls are made blocking as whoever is signed in at that
     * moment.
     */
    private val api get() = NetQuestUtils.getInstance().api

    @Test
    fun myPageShowsTheUserAndChecksInOnce() {
        // The first check-in toasts success and moves the points from 40 to 45, with the button
        // then reading "已签到". Later taps add no toast, and a fresh main screen still shows the
        // checked-in state and 45.
        user(1501, points = 40)
        val main = myPage(1501)
        val shown = texts(main.mine())
        assertTrue(shown.toString(), shown.containsAll(listOf("股友1501", "我的测评", "开始测评", "40", "签到")))
        val badge = main.mine().findViewById<TextView>(R.id.tv_msg_content)
        assertEquals(View.VISIBLE, badge.visibility)

        clickText(main, "签到")
        assertEquals(listOf("签到成功"), texts(ShadowToast.getLatestToast().view))
        assertTrue(texts(main.mine()).containsAll(listOf("已签到", "45")))
        // The toast count is taken before the second tap, so an unchanged count proves the tap did
        // nothing.
        val toasts = ShadowToast.shownToastCount()
        clickText(main, "已签到")
        assertEquals(toasts, ShadowToast.shownToastCount())

        val again = myPage(1501)
        assertTrue(texts(again.mine()).containsAll(listOf("已签到", "45")))
        clickText(again, "已签到")
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertTrue(texts(again.mine()).contains("45"))
    }

    @Test
    fun unreadBadgeCapsAt99AndCountsDownAsMessagesAreRead() {
        content()
        // 100 unread replies to user 1502 make the badge read "99+", so any count above 99 is
        // capped.
        val replies = (1..100).joinToString(",") { """{"id":${150200 + it},"commentType":1,"subjectId":15101,"parentId":0,"fromUid":1002,"toUid":1502,"content":"第${it}条","isDel":0,"isRead":0,"createTime":"2026-12-01 08:00:00"}""" }
        user(1502, more = ""","comments":[$replies]""")
        val main = myPage(1502)
        val badge = main.mine().findViewById<TextView>(R.id.tv_msg_content)
        assertEquals("99+", badge.text.toString())
        // Opening the messages and coming back makes the badge reload and show what is still
        // unread.
        val messages = open(main, R.id.rl_msg)
        messages.onBackPressed()
        idle()
        // the first page of each tab is read: 20 of the comments and every notice
        assertEquals("80", badge.text.toString())
    }

    @Test
    fun pointsShowLevelProgressAndWhatCheckInCommentsAndSharesEarned() {
        // Points start at 40: check-in +5, comment +2 and share +3 give 50. The next level needs
        // 200, so the screen shows 200 − 50 = 150 still missing and the bar runs from 50 up to a
        // max of 200.
        user(1503, points = 40)
        content()
        val main = myPage(1503)
        clickText(main, "签到")
        api.createComment(mapOf("commentType" to COMMENT_TYPE_ARTICLE, "subjectId" to 15101, "content" to "学习了")).blockingFirst()
        api.shareArticle(15101).blockingFirst()

        val points = open(main, R.id.rl_integration)
        val shown = texts(points)
        assertTrue(shown.toString(), shown.containsAll(listOf("我的积分", "50", "进阶股友", "资深股友", "离晋级还差150积分", "下一级需要 200")))
        val bar = points.findViewById<ProgressBar>(R.id.pb_level)
        assertEquals(200, bar.max)
        assertEquals(50, bar.progress)
        val history = rows(list(points))
        assertTrue(history.toString(), history.containsAll(listOf("每日签到", "+5", "发表评论", "+2", "分享内容", "+3")))

        // The title bar's right drawable opens the rules screen, which lists the levels and the
        // ways to earn points.
        points.findViewById<View>(com.ixvalin.comlibrary.R.id.right_drawable).performClick()
        val rules = texts(followNext<Activity>()!!)
        assertTrue(rules.toString(), rules.containsAll(listOf("积分规则", "积分级别", "见习股友", "0积分", "投资名家", "1000积分", "如何获取积分",
                "1、每次分享可获得3个积分奖励，分享的越多赚得越多。", "2、每日签到可获得5个积分奖励，一周内连续签到可每日递增1个积分奖励。",
                "3、每次评论可获得2个积分奖励，最多可获得10个积分", "4、充值研豆可获得1:10的积分奖励")))
    }

    @Test
    fun commentRepliesAndNoticesOpenTheirArticleTrendOrQuestion() {
        user(1504)
        user(1505)
        content()
        signIn(1504)
        // User 1504 comments once on each subject type. The new comment's id is read from the
        // response map so that user 1505 can reply to it.
        val mine = listOf(COMMENT_TYPE_ARTICLE to 15101, COMMENT_TYPE_DYNEMIC to 15201, COMMENT_TYPE_QUESTION to 15301).map { (type, subject) ->
            val c = api.createComment(mapOf("commentType" to type, "subjectId" to subject, "content" to "我的看法$subject")).blockingFirst().data as Map<*, *>
            Triple(type, subject, (c["id"] as Number).toInt())
        }
        signIn(1505)
        for ((type, subject, id) in mine) {
            api.createReplyComment(mapOf("commentId" to id, "commentType" to type, "subjectId" to subject, "content" to "回复$subject", "toUid" to -1)).blockingFirst()
        }

        // Tab 0 of the pager holds the replies and tab 1 the notices; both lists are read from the
        // fragments' views.
        val messages = open(myPage(1504), R.id.rl_msg)
        val pages = messages.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        val comments = (pages.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(0).view!!
        val rv = comments.findViewById<RecyclerView>(R.id.rv_list)
        val shown = rows(rv)
        assertTrue(shown.toString(), shown.containsAll(listOf("股友1505", "回复了您: 回复15101", "均线入门", "回复了您: 回复15201", "开盘观察", "回复了您: 回复15301", "如何看量能")))
        assertTrue(texts((pages.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(1).view!!).contains("平台服务升级公告"))

        // Each reply row opens the screen for its subject type, with that subject's id as extra.
        clickRow(rv, "回复15101")
        started(NewsDetailActivity::class.java, NewsDetailActivity.EXTRA_ARTICLE_ID, 15101)
        clickRow(rv, "回复15201")
        started(DynamicDetailActivity::class.java, DynamicDetailActivity.EXTRA_TREND_ID, 15201)
        clickRow(rv, "回复15301")
        started(QuestionDetailActivity::class.java, QuestionDetailActivity.EXTRA_ZL_QUESTION_ID, 15301)
    }

    @Test
    fun collectionsOpenBehindThePaidAndEvaluationGates() {
        // User 1506 has paid column 1 and collects five items: one article, three trends and one
        // question. The adapter's data size checks all five are listed.
        user(1506, paidColumn1 = true)
        content()
        signIn(1506)
        api.collectArticle(15101).blockingFirst()
        for (trend in 15201..15203) api.collectDynamic(trend).blockingFirst()
        api.collectQuestion(15301).blockingFirst()

        val collections = open(myPage(1506), R.id.rl_collection)
        val rv = list(collections)
        assertEquals(5, (rv.adapter as BaseQuickAdapter<*, *>).data.size)
        clickRow(rv, "均线入门")
        started(NewsDetailActivity::class.java, NewsDetailActivity.EXTRA_ARTICLE_ID, 15101)
        clickRow(rv, "开盘观察")
        started(DynamicDetailActivity::class.java, DynamicDetailActivity.EXTRA_TREND_ID, 15201)
        clickRow(rv, "如何看量能")
        started(QuestionDetailActivity::class.java, QuestionDetailActivity.EXTRA_ZL_QUESTION_ID, 15301)
        // locked: in paid column 1, subscribed but not evaluated; in paid column 2, not subscribed
        clickRow(rv, "尾盘策略")
        assertEquals(RiskEvaluationActivity::class.java.name, nextStartedClass())
        clickRow(rv, "持仓笔记")
        started(RechargeZlOrderActivity::class.java, RechargeZlOrderActivity.EXTRA_ZL_ID, 2)
    }

    @Test
    fun myQuestionsNewestFirst() {
        // Two questions by 1507 differ only in createTime. The range check needs both to be
        // present and the later one to come first.
        user(1507, more = ""","questions":[
            {"id":150701,"zlId":3,"isOpen":1,"status":0,"isDel":0,"askerUid":1507,"title":"早先的提问","content":"早先的提问","createTime":"2026-12-01 09:00:00","upTime":"2026-12-01 09:00:00"},
            {"id":150702,"zlId":3,"isOpen":1,"status":0,"isDel":0,"askerUid":1507,"title":"后来的提问","content":"后来的提问","createTime":"2026-12-05 09:00:00","upTime":"2026-12-05 09:00:00"}]""")
        val questions = open(myPage(1507), R.id.rl_question)
        val shown = rows(list(questions))
        assertTrue(shown.toString(), shown.indexOf("后来的提问") in 0 until shown.indexOf("早先的提问"))
        clickRow(list(questions), "早先的提问")
        started(QuestionDetailActivity::class.java, QuestionDetailActivity.EXTRA_ZL_QUESTION_ID, 150701)
    }

    /**
     * For each of 20 question rows, choice gives the option index to click, or null to leave the
     * question alone. The option is child c of the row's inner list, and the !! fails if that row
     * cannot be bound.
     */
    private fun answer(risk: Activity, choice: (Int) -> Int?) {
        val rv = list(risk, R.id.rl_content)
        for (q in 0 until 20) {
            val c = choice(q) ?: continue
            rv.scrollToPosition(q)
            idle()
            rv.findViewHolderForAdapterPosition(q)!!.itemView.findViewById<RecyclerView>(R.id.rl_topic_content).getChildAt(c).performClick()
            idle()
        }
    }

    /**
     * Reads the latest dialog's texts and dismisses it, so the next check sees a new dialog.
     */
    private fun dialogText() = texts(ShadowDialog.getLatestDialog().window!!.decorView).also { ShadowDialog.getLatestDialog().dismiss() }

    @Test
    fun riskEvaluationScoresTheAnswersAndOpensTheGates() {
        // Before any evaluation, the paid column's article "本周龙头复盘" leads to the evaluation
        // screen; after it, the same row opens article 102.
        user(1508, paidColumn1 = true)
        val main = myPage(1508)
        tap(main.findViewById(R.id.tab_main))
        clickRow(list(main), "本周龙头复盘")
        assertEquals(RiskEvaluationActivity::class.java.name, nextStartedClass())

        // Here the view with id rl_my_beans opens the evaluation screen.
        val risk = open(main, R.id.rl_my_beans)
        // With nothing answered, submitting names question 1. With every answer but index 5, it
        // names question 6. Answering index 5 alone then completes the set, because the earlier
        // choices stay selected.
        answer(risk) { null }
        clickText(risk, "提交")
        assertEquals(listOf("请完成第1道题", "确定"), dialogText())
        answer(risk) { if (it == 5) null else 1 }
        clickText(risk, "提交")
        assertEquals("请完成第6道题", dialogText()[0])
        answer(risk) { if (it == 5) 1 else null }
        clickText(risk, "提交")

        // The form checks in this order: name, id number, address, then the format of the id
        // number. The number ending in 1 is refused and the one ending in X is accepted.
        val form = followNext<Activity>()!!
        val hint = form.findViewById<TextView>(R.id.tv_worn_hint)
        fun submit(name: String, id: String, address: String) {
            form.findViewById<EditText>(R.id.et_name).setText(name)
            form.findViewById<EditText>(R.id.et_id_card).setText(id)
            form.findViewById<EditText>(R.id.et_address).setText(address)
            clickText(form, "提交")
        }
        // A name of one space counts as missing.
        submit(" ", "", "")
        assertEquals("请输入 真实姓名", hint.text.toString())
        submit("张三", "", "")
        assertEquals("请输入 身份证号码", hint.text.toString())
        submit("张三", "110105194912310021", "")
        assertEquals("请输入地址", toast())
        submit("张三", "110105194912310021", "北京市朝阳区")
        assertEquals("请输入正确的 身份证号码", hint.text.toString())
        submit("张三", "11010519491231002X", "北京市朝阳区")

        // Choosing option 1 everywhere gives 平衡型, and the result shows today's date in the
        // year-month-day format built here.
        val today = SimpleDateFormat("yyyy年MM月dd日").format(Date())
        val result = followNext<Activity>()!!
        assertTrue(texts(result).containsAll(listOf("平衡型", "上次测试日期：$today")))
        clickText(result, "完成")
        // "完成" finishes the result, evaluation and form screens together, and the mine tab then
        // shows the type with a re-evaluate label.
        assertTrue(result.isFinishing && risk.isFinishing && form.isFinishing)
        tap(main.findViewById(R.id.tab_mine))
        assertTrue(texts(main.mine()).containsAll(listOf("平衡型", "重新测评")))

        tap(main.findViewById(R.id.tab_main))
        clickRow(list(main), "本周龙头复盘")
        started(NewsDetailActivity::class.java, NewsDetailActivity.EXTRA_ARTICLE_ID, 102)

        // once evaluated, a new evaluation goes straight to the server and its result
        val last = open(main, R.id.rl_my_beans)
        // Once evaluated, the same entry opens the result screen directly. Re-evaluating with
        // option 0 everywhere gives 稳健型, which the mine tab shows as well.
        assertEquals(RiskEvaluationResultActivity::class.java, last.javaClass)
        clickText(last, "重新测评")
        val again = followNext<Activity>()!!
        answer(again) { 0 }
        clickText(again, "提交")
        assertTrue(texts(followNext<Activity>()!!).contains("稳健型"))
        tap(main.findViewById(R.id.tab_mine))
        assertTrue(texts(main.mine()).contains("稳健型"))
    }

    @Test
    fun aboutShowsTheVersionAgreementAndPrivacyPolicy() {
        user(1509)
        val about = open(myPage(1509), R.id.rl_about)
        // On the agreement and privacy screens, the title is the second text and the body the
        // third.
        assertTrue(texts(about).containsAll(listOf("关于我们", "版本号：1.0.0")))
        clickText(about, "用户协议")
        val service = texts(followNext<Activity>()!!)
        assertTrue(service.toString(), service[1] == "用户协议" && service[2].contains("感谢选择股帮为您提供服务"))
        clickText(about, "隐私政策")
        val privacy = texts(followNext<Activity>()!!)
        assertTrue(privacy.toString(), privacy[1] == "隐私政策" && privacy[2].contains("本版发布日期"))
    }

    private fun save(screen: Activity) {
        Thread.sleep(1000) // the save button ignores a second tap within a second (ClickUtils, wall clock)
        clickText(screen, "保存")
    }

    @Test
    fun profileChangesNicknameAndPhone() {
        user(1510)
        val main = myPage(1510)
        val profile = open(main, R.id.rl_user_info)
        // The phone is masked to its first 3 and last 4 digits: 13900001510 shows as 139****1510.
        assertTrue(texts(profile).containsAll(listOf("个人信息", "股友1510", "139****1510")))

        profile.findViewById<View>(R.id.rl_msg).performClick()
        idle()
        val nick = followNext<Activity>()!!
        val field = nick.findViewById<EditText>(R.id.et_setting)
        assertEquals("股友1510", field.text.toString())
        // An empty nickname is refused with a toast. A new one closes the screen and shows on both
        // the profile and the mine tab.
        field.setText("")
        save(nick)
        assertEquals("请输入昵称", toast())
        field.setText("价值猎手")
        save(nick)
        assertTrue(nick.isFinishing)
        assertTrue(texts(profile).contains("价值猎手") && texts(main.mine()).contains("价值猎手"))

        profile.findViewById<View>(R.id.rl_phone).performClick()
        idle()
        val phone = followNext<Activity>()!!
        fun type(id: Int, s: String) = phone.findViewById<EditText>(id).setText(s)
        // A 10-digit number is refused. The 11-digit one sends a code and disables the send
        // button, and saving without the code is refused.
        type(R.id.et_admin, "1390001951")
        clickText(phone, "获取验证码")
        assertEquals("请输入正确的手机号", toast())
        type(R.id.et_admin, "13900019510")
        clickText(phone, "获取验证码")
        assertFalse(phone.findViewById<View>(R.id.tv_get_code).isEnabled)
        save(phone)
        assertEquals("请输入验证码", toast())
        // The stub server hands back the code it sent to that number, so the save can succeed.
        type(R.id.et_pwd, StubServer.lastSmsCode("13900019510")!!)
        save(phone)
        assertTrue(phone.isFinishing)
        assertTrue(texts(profile).contains("13900019510"))
        assertEquals("13900019510", SpUtils.getPhone())

        // A freshly launched main screen shows the new nickname and the new masked phone.
        val later = myPage(1510)
        assertTrue(texts(open(later, R.id.rl_user_info)).containsAll(listOf("价值猎手", "139****9510")))
    }

    /** As on a device: the app's external files lie in the external storage. */
    private fun deviceStorage() {
        // Mounts external storage and roots it at the parent of the "Android" directory above the
        // app's external files dir, so external storage paths and app file paths share one tree.
        // The parentFile!! fails if there is no such ancestor.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        var root = app.getExternalFilesDir(null)!!
        while (root.name != "Android") root = root.parentFile!!
        ShadowEnvironment.setExternalStorageDirectory(root.parentFile!!.toPath())
    }

    private fun jpeg(file: File, width: Int, height: Int) {
        file.parentFile!!.mkdirs()
        // Fills only the left half, so the image is not a single flat colour.
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color.ORANGE; fillRect(0, 0, width / 2, height) }
        ImageIO.write(image, "jpg", file)
    }

    /**
     * Opens the avatar menu dialog, clicks the named item and returns the intent it started.
     */
    private fun chooseInMenu(profile: Activity, item: String): Intent {
        profile.findViewById<View>(R.id.rl_head).performClick()
        idle()
        viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, item)!!.performClick()
        idle()
        return shadowOf(app).nextStartedActivity!!
    }

    /** The avatar my page loads (the model of Glide's request on the view) must be the upload, byte for byte. */
    private fun assertAvatarIs(main: MainActivity, upload: File) {
        val request = main.mine().findViewById<View>(R.id.img_user_head).tag
        // Reads the request's private "model" field by reflection to get the URL being shown, then
        // fetches that URL with the app's own HTTP client and compares the bytes.
        val url = request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request).toString()
        assertTrue(url, url.startsWith("https://admin.service.example/static/upload/avatar-1511-"))
        val served = RetrofitUtils.getInstance(app).build().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        assertTrue(served.contentEquals(upload.readBytes()))
    }

    @Test
    fun avatarFromGalleryOrCameraIsCompressedUploadedAndShownOnMyPage() {
        user(1511)
        deviceStorage()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = myPage(1511)
        val profile = open(main, R.id.rl_user_info)

        val picked = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1511.jpg")
        // A 2448×3264 pick is expected back at a quarter of each side, 612×816, saved in the cache
        // images folder under the same file name.
        jpeg(picked, 2448, 3264)
        // Maps id "42" to the file path and registers the provider under "media", so that the
        // picked content Uri resolves to the file.
        HostMediaStore.paths["42"] = picked.path
        Robolectric.setupContentProvider(HostMediaStore::class.java, "media")
        val pick = chooseInMenu(profile, "从相册选择")
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/42")))
        idle()
        val compressed = File(app.cacheDir, "images/IMG_1511.jpg")
        val image = ImageIO.read(compressed)
        assertEquals(612 to 816, image.width to image.height)
        assertAvatarIs(main, compressed)

        val camera = chooseInMenu(profile, "拍照")
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera intent carries an output Uri. The test writes a 1000×700 JPEG at that Uri's
        // path under external storage, minus the "/external/" prefix, and returns RESULT_OK with
        // no data.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        jpeg(File(Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external/")), 1000, 700)
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null)
        idle()
        // The upload is the cache copy named after the output Uri's last segment.
        assertAvatarIs(main, File(app.cacheDir, "images/" + output.lastPathSegment))
    }

    @Test
    fun aPickedImageThatCannotBeReadIsRefusedWithAMessage() {
        user(1513)
        deviceStorage()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = open(myPage(1513), R.id.rl_user_info)
        // The mapped path points to a file that is never written, so reading it fails and the
        // screen shows the refusal toast.
        HostMediaStore.paths["43"] = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.jpg").path
        Robolectric.setupContentProvider(HostMediaStore::class.java, "media")
        val pick = chooseInMenu(profile, "从相册选择")
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/43")))
        idle()
        assertEquals("该图片包含文字或不存在，请换张图片试试", toast())
    }

    @Test
    fun evaluationResultWithoutTypeOrDateStillShows() {
        val result = launch<Activity>(Intent(app, RiskEvaluationResultActivity::class.java)
                .putExtra(RiskEvaluationResultActivity.EXTRA_BUNDLE, android.os.Bundle().apply { putString(MineFragment.EVALUATION_RESULT, null) }))
        assertTrue(texts(result).contains("上次测试日期："))
    }

    @Test
    fun aFailedNextPageKeepsTheLoadedRowsAndRetries() {
        // One question, one check-in and one collected article give each list a first page of rows
        // before its next-page request is made to fail.
        user(1514, more = ""","questions":[{"id":151401,"zlId":3,"isOpen":1,"status":0,"isDel":0,"askerUid":1514,"title":"我的提问","content":"我的提问","createTime":"2026-12-01 09:00:00","upTime":"2026-12-01 09:00:00"}]""")
        content()
        val main = myPage(1514)
        clickText(main, "签到")
        api.collectArticle(15101).blockingFirst()
        nextPageFailureKeepsTheRows("qa/my/list") { main.mine().findViewById<View>(R.id.rl_question).performClick() }
        nextPageFailureKeepsTheRows("3in1/collection") { main.mine().findViewById<View>(R.id.rl_collection).performClick() }
        nextPageFailureKeepsTheRows("points/list") { main.mine().findViewById<View>(R.id.rl_integration).performClick() }
        login()
        nextPageFailureKeepsTheRows("zlSubscribeRecord/list") { MyOrderActivity.start(main, android.os.Bundle()) }
        nextPageFailureKeepsTheRows("yandou/list") { MyBeansActivity.start(main, android.os.Bundle()) }
    }

    @Test
    fun aMessagesPageThatFailsToLoadKeepsTheRowsAndLoadsOnATapOnItsRow() {
        content()
        // 25 replies and 20 notices fill a first page of 20 on each tab, leaving rows for a second
        // page.
        val replies = (1..25).joinToString(",") { """{"id":${150400 + it},"commentType":1,"subjectId":15101,"parentId":0,"fromUid":1002,"toUid":1512,"content":"第${it}条","isDel":0,"isRead":0,"createTime":"2026-12-01 08:00:00"}""" }
        val notices = (1..20).joinToString(",") { """{"id":${1512000 + it},"userId":1512,"titleType":1,"title":"通知$it","detail":"通知$it","createTime":"2026-12-01 08:00:00"}""" }
        user(1512, more = ""","comments":[$replies],"notices":[$notices]""")
        val messages = open(myPage(1512), R.id.rl_msg)
        val pages = messages.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager)
        // 25 replies to the user; 20 notices of the user's own and the 2 for everyone
        for ((tab, path, all) in listOf(Triple(0, "api/common/my/zlMessage/list", 25), Triple(1, "api/common/my/system/notice/list", 22))) {
            val rv = (pages.adapter as android.support.v4.app.FragmentPagerAdapter).getItem(tab).view!!.findViewById<RecyclerView>(R.id.rv_list)
            val adapter = rv.adapter as BaseQuickAdapter<*, *>
            assertEquals(20, adapter.data.size)
            // The next request to that path fails; scrolling to the last row triggers the
            // load-more, which keeps the 20 rows. Tapping the retry row then loads the rest: 25
            // replies, and 22 notices.
            StubServer.failNext(path)
            rv.scrollToPosition(adapter.itemCount - 1)
            idle()
            assertEquals(20, adapter.data.size)
            clickItem(rv, "加载失败，点击重试")
            assertEquals(all, adapter.data.size)
        }
    }

    @Test
    fun pointRulesShowEachListTheyGetAndAnEmptyRowForTheOneMissing() {
        fun rules(bean: IntegrationBean) = texts(launch<Activity>(
                Intent(app, RegularIntegrationActivity::class.java).putExtra(RegularIntegrationActivity.EXTRA_INTEGRATION_BEAN, bean)))
        val settingsOnly = IntegrationBean().apply {
            // Each pair is a setting id and its maxPoints. With settings but no levels, the screen
            // still shows the level heading and the earning rules.
            pointsSettingList = arrayListOf(1 to 3, 7 to 5, 8 to 1, 5 to 2, 6 to 10, 11 to 10)
                    .mapTo(ArrayList()) { (id, max) -> PointsSettingBean().apply { this.id = id; maxPoints = max } }
        }
        val shown = rules(settingsOnly)
        assertTrue(shown.toString(), shown.containsAll(listOf("积分级别", "如何获取积分", "1、每次分享可获得3个积分奖励，分享的越多赚得越多。",
                "4、充值研豆可获得1:10的积分奖励")))

        // With one level but no settings, the level row shows and no numbered rule line appears.
        val levelsOnly = IntegrationBean().apply { levelList = arrayListOf(LevelBean().apply { levelName = "见习股友"; levelPoints = 0 }) }
        val levels = rules(levelsOnly)
        assertTrue(levels.toString(), levels.containsAll(listOf("积分级别", "见习股友", "0积分", "如何获取积分")))
        assertFalse(levels.toString(), levels.any { it.startsWith("1、") })
    }
}

/** The host's media store as a gallery app's picked Uri needs it: the file path (_data) of an image id. */
class HostMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returns a one-column _data cursor holding the path mapped to the Uri's last segment, or a
     * null entry if that id was never mapped.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(paths[uri.lastPathSegment])) }
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Tests fill this map before registering the provider, and query reads it by image id.
         */
        val paths = HashMap<String, String>()
    }
}
