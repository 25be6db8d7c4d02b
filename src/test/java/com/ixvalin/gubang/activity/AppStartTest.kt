/*
 * Walks through the app's start. The launcher intent opens the splash, which starts the main
 * screen after two seconds of looper time unless back was pressed. The main screen shows the
 * privacy consent pop-up until it is agreed. Without a login, the watchlist and mine tabs start
 * the sign-in screen, and back pressed twice finishes the main screen. A recreated main screen
 * keeps the tab chosen before it.
 */
package com.ixvalin.gubang.activity

import android.content.Intent
import android.view.View
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.fragment.MainFirstNewsFragment
import com.ixvalin.gubang.fragment.MineFragment
import com.ixvalin.gubang.fragment.OrderNewFragment
import com.ixvalin.gubang.pop.PrivacyPermissionPopUpWindow
import com.ixvalin.gubang.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {

    @Test
    fun launcherOpensSplashThenMainWithConsentOnceTheFeedTabsNeedingLoginAndBackTwiceToExit() {
        // Taken from the package manager, so the manifest's launcher entry decides which activity
        // opens.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch<SplashActivity>(launch)
        // nextStartedClass takes the started intent off the queue, so each later check sees only
        // the starts made since the previous one.
        assertEquals(null, nextStartedClass())
        idle(2000)
        val main = followNext<MainActivity>()!!
        val consent = shadowOf(app).latestPopupWindow as PrivacyPermissionPopUpWindow
        assertTrue(consent.isShowing)
        assertTrue(texts(consent.contentView).contains("同意"))
        consent.contentView.findViewById<View>(R.id.tv_agree).performClick()
        assertFalse(consent.isShowing)
        assertTrue(SpUtils.getHasAgreeProtocol()!!)

        val shown = texts(main)
        assertTrue(shown.containsAll(listOf("首页", "订阅", "自选", "我的")))
        assertTrue(shown.toString(), shown.contains("晨间财经速递"))
        tap(main.findViewById(R.id.tab_question))
        assertEquals(SignInActivity::class.java.name, nextStartedClass())
        tap(main.findViewById(R.id.tab_mine))
        assertEquals(SignInActivity::class.java.name, nextStartedClass())

        // A second main screen adds no pop-up because agreeing stored the flag: the latest pop-up
        // is still the first one.
        val again = launch<MainActivity>(Intent(app, MainActivity::class.java))
        assertSame(consent, shadowOf(app).latestPopupWindow)
        again.onBackPressed()
        assertEquals("再按一次退出", toast())
        assertFalse(again.isFinishing)
        // Pressed straight after the first, with no looper time between them, the second back
        // finishes the screen.
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun backOnTheSplashLeavesTheMainScreenShut() {
        val splash = launch<SplashActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        splash.onBackPressed()
        idle(2000)
        assertEquals(null, nextStartedClass())
    }

    @Test
    fun aRecreatedMainScreenKeepsItsTabAndOpensTheOthers() {
        SpUtils.setHasAgreeProtocol(true)
        login()
        // Agreed and logged in, so neither the consent pop-up nor sign-in gets in the way; the
        // fragments are then found by their class names used as tags.
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(ctl.get().findViewById(R.id.tab_fast_read))
        ctl.recreate()
        idle()
        val fragments = ctl.get().supportFragmentManager
        assertTrue(fragments.findFragmentByTag(MainFirstNewsFragment::class.java.name)!!.isHidden)
        assertFalse(fragments.findFragmentByTag(OrderNewFragment::class.java.name)!!.isHidden)
        tap(ctl.get().findViewById(R.id.tab_mine))
        assertTrue(fragments.findFragmentByTag(MineFragment::class.java.name)!!.isVisible)
    }
}
