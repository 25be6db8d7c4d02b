package com.ixvalin.gubang.activity

import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTest() {

    @Test
    fun launcherOpensSplashThenMainWithTheFeedAndTabsNeedingLogin() {
        SpUtils.setHasAgreeProtocol(true)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        launch<SplashActivity>(launch)
        assertEquals(null, nextStartedClass())
        idle(2000)
        val main = followNext<MainActivity>()!!
        val shown = texts(main)
        assertTrue(shown.containsAll(listOf("首页", "订阅", "自选", "我的")))
        assertTrue(shown.toString(), shown.contains("晨间财经速递"))

        tap(main.findViewById(R.id.tab_question))
        assertEquals(SignInActivity::class.java.name, nextStartedClass())
        tap(main.findViewById(R.id.tab_mine))
        assertEquals(SignInActivity::class.java.name, nextStartedClass())
    }
}
