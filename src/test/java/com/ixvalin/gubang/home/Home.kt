package com.ixvalin.gubang.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvalin.gubang.AppTest
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.fragment.MainFirstNewsFragment
import com.ixvalin.gubang.helper.SiginStateHelper
import com.ixvalin.gubang.utils.SpUtils
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The main screen as the splash opens it (consent given before); returns its home feed page. */
fun AppTest.openFeed(): View {
    SpUtils.setHasAgreeProtocol(true)
    val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
    return main.supportFragmentManager.fragments.first { it is MainFirstNewsFragment }.view!!
}

/** The visible text view whose text contains this. */
fun findText(root: View, text: String): TextView? {
    if (root.visibility != View.VISIBLE) return null
    if (root is TextView && root.text.contains(text)) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Taps the list row showing this text: the nearest view around the text that takes clicks. */
fun AppTest.tapRow(root: View, text: String) {
    var v: View = findText(root, text)!!
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    idle()
}

/** The screen the app started last and the first whole number it was given (0 if none). */
fun AppTest.started(): Pair<String?, Int> {
    val i = shadowOf(app).nextStartedActivity ?: return null to 0
    return i.component?.className to (i.extras?.keySet()?.mapNotNull { i.extras!!.get(it) as? Int }?.firstOrNull() ?: 0)
}

/** Signs in, as the log-in screen does, a user with a running paid subscription to column 1 who has not been evaluated. */
fun AppTest.loginUnevaluatedSubscriber() {
    StubServer.addSeed("""{"users":[{"id":11001,"mobilePhone":"13811011001","nickName":"未测评订阅者","tqStatus":"未评级","points":0,"userType":0}],
        "tokens":{"j11-token-11001":11001},
        "subscriptions":[{"id":11001,"userId":11001,"zlId":1,"kind":"paid","startTime":"2026-01-01 00:00:00","endTime":"2099-12-31 23:59:59"}]}""")
    login("j11-token-11001", 11001, "13811011001")
    SiginStateHelper.getEvaluationState()
}
