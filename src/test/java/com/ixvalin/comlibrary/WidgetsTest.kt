/*
 * Robolectric tests for the shared widgets. Each test builds a widget on a live Activity,
 * sometimes from an AttributeSet, and checks the shown text, visibility and colors. It then drives
 * clicks, touches and swipes to see listeners fire or the activity finish. idle() drains the main
 * looper so that posted layout and focus work finishes before the checks.
 */
package com.ixvalin.comlibrary

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ixvalin.comlibrary.widght.ClearEditText
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.CommonTileView
import com.ixvalin.comlibrary.widght.LoadingDialog
import com.ixvalin.comlibrary.widght.SlideLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /**
     * setup() creates the activity and takes it through onCreate, onStart and onResume for each
     * test, so widgets get a real Activity context and window.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun titleViewShowsItsXmlAttributesAndCallsItsListeners() {
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "个人信息")
                .addAttribute(R.attr.leftText, "关闭")
                .addAttribute(R.attr.rightText, "保存")
                .addAttribute(R.attr.rightDrawable2, "@mipmap/icon_zhuanlan_empty")
                .build()
        val view = CommonTileView(activity, attrs)
        val left = view.findViewById<TextView>(R.id.txtv_left)
        val right = view.findViewById<TextView>(R.id.txtv_right)
        val right2 = view.findViewById<View>(R.id.right_drawable2)
        assertEquals("个人信息", view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("关闭", left.text.toString())
        assertEquals(View.VISIBLE, right.visibility)
        assertEquals("保存", right.text.toString())
        // Only rightDrawable2 was given, so the first right icon stays hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.right_drawable).visibility)
        assertEquals(View.VISIBLE, right2.visibility)

        val clicks = ArrayList<String>()
        view.setRightClick(View.OnClickListener { clicks.add("right") })
        view.setRightClick2(View.OnClickListener { clicks.add("right2") })
        right.performClick()
        right2.performClick()
        assertEquals(listOf("right", "right2"), clicks)
        assertFalse(activity.isFinishing)
        // Clicking the left text finishes the activity that hosts the view.
        left.performClick()
        assertTrue(activity.isFinishing)

        // An icon set in code takes the left text's place, and goes back as well.
        val other = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A second activity is used because the first is already finishing; null attrs exercise
        // the defaults.
        val icon = CommonTileView(other, null).apply { setLeftBackgroundResource(R.mipmap.icon_zhuanlan_empty) }.findViewById<ImageView>(R.id.left_drawable)
        assertNotNull(icon.drawable)
        icon.performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun emptyAndErrorViewsShowTheirTextAndCallTheRetryButton() {
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contentText, "暂无数据")
                .addAttribute(R.attr.buttonVisible, "true")
                .addAttribute(R.attr.buttonText, "去订阅")
                .build()
        val empty = CommonEmptyView(activity, attrs)
        assertEquals("暂无数据", empty.findViewById<TextView>(R.id.tv_empty_content).text.toString())
        assertEquals("去订阅", empty.goToSettingBtn.text.toString())
        assertEquals(View.VISIBLE, empty.goToSettingBtn.visibility)

        val errorAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.buttonVisible, "true").addAttribute(R.attr.contentColor, "#D9534F").build()
        val error = CommonErrorView(activity, errorAttrs)
        error.setContentText("网络错误")
        val btn = error.findViewById<Button>(R.id.btn_empty_set_work)
        assertEquals("网络错误", error.findViewById<TextView>(R.id.tv_empty_content).text.toString())
        // "#D9534F" has no alpha, so it parses as fully opaque: 0xFFD9534F.
        assertEquals(0xFFD9534F.toInt(), error.findViewById<TextView>(R.id.tv_empty_content).currentTextColor)
        // With no buttonText given, the error button falls back to the reload string.
        assertEquals(activity.getString(R.string.reload_btn_text), btn.text.toString())

        var retries = 0
        empty.setBtnClickListener(View.OnClickListener { retries++ })
        error.setBtnClickListener(View.OnClickListener { retries += 10 })
        empty.goToSettingBtn.performClick()
        btn.performClick()
        // 1 from the empty view plus 10 from the error view gives 11, showing that each button
        // reached only its own listener, once.
        assertEquals(11, retries)
    }

    @Test
    fun loadingDialogShowsItsMessage() {
        val dialog = LoadingDialog(activity)
        // The message is set before show() and is still shown once the dialog is up.
        dialog.setMessage("提交中")
        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals("提交中", dialog.findViewById<TextView>(R.id.tv_dialog_loading).text.toString())
    }

    @Test
    fun clearEditTextClearsOnItsClearButton() {
        val et = ClearEditText(activity)
        activity.setContentView(et, ViewGroup.LayoutParams(300, 80))
        et.setText("13800000000")
        assertTrue(et.requestFocus())
        // Lets layout give the field its size before the clear icon is looked up and the touch
        // position is computed.
        idle()
        // Index 2 is the right-hand compound drawable, the clear icon.
        assertNotNull(et.compoundDrawables[2])
        // 2 px left of the right padding, inside the icon's area; y 40 is the middle of the 80 px
        // height.
        val x = (et.width - et.paddingRight - 2).toFloat()
        et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 40f, 0))
        et.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 40f, 0))
        assertEquals("", et.text.toString())
    }

    @Test
    fun slideLayoutFinishesTheActivityOnARightSwipeFromTheEdge() {
        val slide = SlideLayout(activity)
        slide.bindActivity(activity)
        idle()
        // The width is only known after layout, hence the idle() and the check that it is
        // positive.
        val width = slide.width.toFloat()
        assertTrue(width > 0)
        fun swipe(fromX: Float, toX: Float) {
            // Each swipe is a down, two moves and an up along y 200, 10 ms apart.
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200f, 0))
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200f, 0))
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, 200f, 0))
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, 200f, 0))
        }
        // A drag from near the left edge to a fifth of the width is too short to finish.
        swipe(5f, width / 5)
        assertFalse(activity.isFinishing)
        // Half the width starting mid-screen does not finish either.
        swipe(width / 2, width)
        assertFalse(activity.isFinishing)
        // Dragging from near the left edge to 80% of the width finishes the activity.
        swipe(5f, width * 0.8f)
        assertTrue(activity.isFinishing)
    }
}
