package com.ixvalin.gubang

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.gubang.utils.SpUtils
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/**
 * Screens against the backend stand-in (stubs/server): requests run on the test thread, so a
 * screen shows the server's answer when the call that sent it returns.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // Each test is a new app process: no event subscribers or file roots left by earlier ones.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        StubServer.ensureStarted()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetSchedulers() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** The seeded user 1001: evaluated, a paid subscription to column 1 (stubs/server/seed.json). */
    fun login(token: String = "seed-token-1001", userId: Int = 1001, phone: String = "13800001001") {
        SpUtils.setSessionId(token)
        SpUtils.setUserId(userId)
        SpUtils.setPhone(phone)
    }

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Starts an activity with the intent the app built, as Android would. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    /** The next activity the app started, started in turn; null when it started none. */
    fun <T : Activity> followNext(): T? = shadowOf(app).nextStartedActivity?.let { launch<T>(it) }

    fun nextStartedClass(): String? = shadowOf(app).nextStartedActivity?.component?.className

    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The visible view showing exactly this text. */
    fun viewWithText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun clickText(activity: Activity, text: String) {
        viewWithText(activity.window.decorView, text)!!.performClick()
        idle()
    }

    /** Clicks the list item or control showing this text: the nearest view from the text up that has a click listener. */
    fun clickItem(root: View, text: String) {
        var v: View? = viewWithText(root, text) ?: throw AssertionError("nothing shows \"$text\": ${texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    fun clickItem(activity: Activity, text: String) = clickItem(activity.window.decorView, text)

    /** Scrolls the list down until a row showing this text is on screen. */
    fun scrollTo(list: RecyclerView, text: String): View {
        while (viewWithText(list, text) == null && list.canScrollVertically(1)) {
            list.scrollBy(0, list.height / 2)
            idle()
        }
        return viewWithText(list, text) ?: throw AssertionError("no row shows \"$text\": ${texts(list)}")
    }

    /** A finger down and up on the view, as a touch screen delivers a tap. */
    fun tap(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Opens a list screen whose next page (page 2 of this path) fails: its rows stay, and the retry in its last row asks again. */
    fun nextPageFailureKeepsTheRows(path: String, start: () -> Unit): Activity {
        StubServer.failNext("$path\\?pageNum=2&")
        start()
        val screen = followNext<Activity>()!!
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        assertTrue(list.isShown && (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty())
        clickItem(list, "加载失败，点击重试")
        assertFalse(texts(list).contains("加载失败，点击重试"))
        return screen
    }
}
