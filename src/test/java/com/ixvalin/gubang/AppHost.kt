package com.ixvalin.gubang

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command: plays the Android host for the app under Robolectric. It sends the
 * manifest's MAIN/LAUNCHER intent, keeps the main looper running in step with the clock, starts each
 * activity the app asks for, and prints what every window of the screen shows (and saves a picture
 * where Robolectric's native graphics can draw one). The backend stand-in runs in this JVM.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    private val pictures = File("target/screens")

    @Test
    fun start() {
        StubServer.ensureStarted()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            show(activity)
            run(3000)
            show(activity)
            intent = shadowOf(app).nextStartedActivity
        }
    }

    /** The main looper runs as on a phone: its clock moves with the wall clock. */
    private fun run(millis: Long) {
        val end = SystemClock.uptimeMillis() + millis
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== $name")
        val field = WindowManagerGlobal::class.java.getDeclaredField("mViews")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val views = field.get(WindowManagerGlobal.getInstance()) as List<View>
        println("  windows: " + views.size)
        views.forEachIndexed { i, view ->
            println("  window $i: " + texts(view).joinToString(" | ") { it.replace('\n', ' ') })
            save(view, "$name-$i")
        }
    }

    private fun texts(v: View): List<String> {
        if (v.visibility != View.VISIBLE) return emptyList()
        val out = ArrayList<String>()
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) out.addAll(texts(v.getChildAt(i)))
        return out
    }

    private fun save(view: View, name: String) {
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE" || view.width == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        pictures.mkdirs()
        FileOutputStream(File(pictures, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: target/screens/$name.png")
    }
}
