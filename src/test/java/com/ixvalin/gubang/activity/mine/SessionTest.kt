/*
 * Drives the sign-in screens end to end against the stub server under Robolectric. Each test
 * starts from a screen, types or taps through the UI, and then checks toasts, the screens that
 * were started and the values SpUtils holds afterward. The session id, user id and phone in
 * SpUtils, and the tag set in the push library's shared preferences, are the state the tests read
 * to judge a log-in or a log-out. Taps on buttons that guard against double taps go through click,
 * which first waits past the one-second wall-clock window.
 */
package com.ixvalin.gubang.activity.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.CompleteInfoActivity
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.activity.home.NewsDetailActivity
import com.ixvalin.gubang.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Log in by phone and by WeChat, the log-in gates, log out, and the push tag that follows the session. */
class SessionTest : AppTest() {

    /**
     * Every test runs as a user who has already agreed to the protocol.
     */
    @Before
    fun agreed() = SpUtils.setHasAgreeProtocol(true)

    /**
     * Called again after a log-in or a log-out to get a new main screen that reads the current
     * session.
     */
    private fun main() = launch<MainActivity>(Intent(app, MainActivity::class.java))

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** The app drops a second tap on the log-in button within 1 s of wall time (ClickUtils). */
    private fun click(a: Activity, id: Int) {
        // Sleeping real time, rather than idling the looper, is what moves the wall clock past the
        // window. 1001 ms is one millisecond more than the window.
        Thread.sleep(1001)
        a.findViewById<View>(id).performClick()
        // The looper is idled after the tap so that work queued by it has run before the caller
        // reads toasts or SpUtils.
        idle()
    }

    /**
     * Reads the tag set straight from the push library's own preferences file. An absent set
     * returns the empty default, so the non-null assertion holds.
     */
    private fun pushTags() = app.getSharedPreferences("cn.jpush.android", 0).getStringSet("tags", emptySet())!!

    @Test
    fun phoneLogInFromTheMineTabChecksItsFieldsThenStoresTheSessionTagsPushAndLoadsMyPage() {
        val main = main()
        tap(main.findViewById(R.id.tab_mine))
        // With no session, the Mine tab leads to sign-in, and the rest of the test works on that
        // screen.
        val signIn = followNext<SignInActivity>()!!
        val phone = "13910100001"

        // Empty fields are checked phone first, then code, so each tap yields a single toast.
        click(signIn, R.id.tv_login_btn)
        assertEquals("请输入手机号", toast())
        type(signIn, R.id.et_admin, phone)
        click(signIn, R.id.tv_login_btn)
        assertEquals("请输入验证码", toast())

        // Requesting a code turns the button into a seconds countdown and disables it. Idling
        // 60000 ms of looper time runs the countdown out, after which the button shows its retry
        // text and is enabled again.
        click(signIn, R.id.tv_get_code)
        val getCode = signIn.findViewById<TextView>(R.id.tv_get_code)
        assertTrue(getCode.text.matches(Regex("\\d+s")))
        assertFalse(getCode.isEnabled)
        idle(60000)
        assertEquals("重新获取", getCode.text.toString())
        assertTrue(getCode.isEnabled)

        // A wrong five-digit code is refused and leaves no session id behind.
        type(signIn, R.id.et_pwd, "12345")
        click(signIn, R.id.tv_login_btn)
        assertEquals("验证码错误", toast())
        assertEquals("", SpUtils.getSessionId())

        // The code the stub server last issued for this phone succeeds: the screen finishes, and
        // the push tag set becomes exactly that phone number.
        type(signIn, R.id.et_pwd, StubServer.lastSmsCode(phone))
        click(signIn, R.id.tv_login_btn)
        assertTrue(signIn.isFinishing)
        assertTrue(SpUtils.getSessionId().isNotEmpty())
        assertTrue(SpUtils.getUserId() > 1002)
        assertEquals(phone, SpUtils.getPhone())
        assertEquals(setOf(phone), pushTags())
        assertTrue(SpUtils.getHasJPushTag()!!)

        // The nickname expected on the Mine tab ends in the same four digits as the phone.
        tap(main.findViewById(R.id.tab_mine))
        assertTrue(texts(main).contains("股友0001"))
    }

    @Test
    fun actionsNeedingASessionAndAnExpiredSessionOpenSignIn() {
        // Commenting on article 101 with no session starts sign-in.
        val article = launch<NewsDetailActivity>(Intent(app, NewsDetailActivity::class.java).putExtra(NewsDetailActivity.EXTRA_ARTICLE_ID, 101))
        article.findViewById<View>(R.id.tv_comment_btn).performClick()
        assertEquals(SignInActivity::class.java.name, nextStartedClass())

        // A stored token the server treats as expired: opening the Mine tab starts sign-in and
        // clears the stored session id.
        login(token = "expired-token-j10")
        val main = main()
        tap(main.findViewById(R.id.tab_mine))
        assertEquals(SignInActivity::class.java.name, nextStartedClass())
        assertEquals("", SpUtils.getSessionId())
    }

    @Test
    fun weChatSignInIsRefusedAndAnUnboundAccountBindsAPhoneThenSignsIn() {
        SignInActivity.start(app, Bundle())
        val signIn = followNext<SignInActivity>()!!
        // The WeChat button ends in the authorization-failed toast here.
        signIn.findViewById<View>(R.id.img_wx).performClick()
        idle()
        assertEquals("微信授权失败，请检查是否安装微信", toast())

        // A new open id per run, built from nanoTime, keeps the account unbound, so this first
        // WeChat log-in goes on to the binding screen.
        val openId = "j10-openid-" + System.nanoTime()
        signIn.questWxLogin("wx-token", openId)
        val bind = followNext<CompleteInfoActivity>()!!
        assertTrue(texts(bind).contains("完善信息"))
        // A seven-digit number is refused when a code is requested.
        type(bind, R.id.et_admin, "1391010")
        click(bind, R.id.tv_get_code)
        assertEquals("请输入正确的手机号", toast())
        val phone = "13910100002"
        type(bind, R.id.et_admin, phone)
        click(bind, R.id.tv_get_code)
        type(bind, R.id.et_pwd, StubServer.lastSmsCode(phone))
        click(bind, R.id.tv_login_btn)
        assertTrue(bind.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStartedClass())
        val userId = SpUtils.getUserId()
        assertTrue(userId > 1002)
        assertEquals(phone, SpUtils.getPhone())

        // Clearing the stored user info and calling with the same open id now signs straight in,
        // to the user id the binding produced.
        SpUtils.clearCustomInfo()
        signIn.questWxLogin("wx-token", openId)
        assertEquals("微信登录成功", toast())
        assertTrue(SpUtils.getSessionId().isNotEmpty())
        assertEquals(userId, SpUtils.getUserId())
        assertEquals(MainActivity::class.java.name, nextStartedClass())
    }

    @Test
    fun logOutClearsTheSessionStopsPushAndLeavesOnlySignIn_resumeTagsPushAgain() {
        // Log-out path: Mine tab, then the user info row, then the button on the info screen, then
        // the positive action of the confirm dialog.
        login()
        val main = main()
        tap(main.findViewById(R.id.tab_mine))
        main.findViewById<View>(R.id.rl_user_info).performClick()
        val info = followNext<UserInfoActivity>()!!
        info.findViewById<View>(R.id.tv_login_btn).performClick()
        val confirm = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("确定要退出登录吗?", confirm.contentView!!.text.toString())
        confirm.getActionButton(DialogAction.POSITIVE).performClick()
        // The checks run after 500 ms of looper time following the confirm tap. Both screens
        // finish, the session is cleared, push is stopped and sign-in is started.
        idle(500)
        assertTrue(info.isFinishing)
        assertTrue(main.isFinishing)
        assertEquals("", SpUtils.getSessionId())
        assertTrue(JPushInterface.isPushStopped(app))
        assertEquals(SignInActivity::class.java.name, nextStartedClass())

        // A new session and a new main screen resume push and put the default log-in's phone back
        // among the tags.
        login()
        main()
        assertFalse(JPushInterface.isPushStopped(app))
        assertTrue(pushTags().contains("13800001001"))
    }
}
