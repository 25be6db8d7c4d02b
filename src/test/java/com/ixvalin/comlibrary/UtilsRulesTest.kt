/*
 * Robolectric tests that pin the shared utilities' exact outputs: time parsing and formatting,
 * relative times, request-body maps, phone and ID-number checks, repeat-click refusal, and
 * finishing activities by class.
 */
package com.ixvalin.comlibrary

import android.app.Activity
import com.ixvalin.comlibrary.utils.ActivityStackUtils
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.RegularUtils
import com.ixvalin.gubang.bean.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsRulesTest {

    /**
     * Server time pattern, used to parse inputs and to format the times fed to the relative-time
     * helper.
     */
    private val p = "yyyy-MM-dd HH:mm:ss"

    @Test
    fun dateUtilsFormatsAndParsesServerTimes() {
        val t = "2020-01-05 14:30:00"
        val millis = DateUtils.getLongMillis(t, p)
        assertEquals("2020年01月05日", DateUtils.getDateString(millis, "yyyy年MM月dd日"))
        assertEquals("14:30", DateUtils.getDateString(millis, "HH:mm"))
        assertEquals("2020.01.05 14:30", DateUtils.str2Str(t, "yyyy.MM.dd HH:mm"))
        assertEquals("2020.01.05", DateUtils.str2Str(t, "yyyy.MM.dd"))
        assertEquals("星期日", DateUtils.dayOfWeekString(DateUtils.str2Calendar(t, p)))
        // Bad input yields neutral values: 0, a null Calendar for a non-matching date, or an empty
        // string.
        assertEquals(0L, DateUtils.getLongMillis(null, p))
        assertNull(DateUtils.str2Calendar("2020/01/05", p))
        assertEquals("", DateUtils.dayOfWeekString(null))
        assertEquals("", DateUtils.str2Str(null, "yyyy.MM.dd"))
    }

    @Test
    fun relativeTimesAcrossMinuteHourAndDayBoundaries() {
        val s = 1000L
        val min = 60 * s
        val hour = 60 * min
        val day = 24 * hour
        // Round-trips through p, so ages are whole seconds plus the test's own run time; each
        // offset stays at least 30 s from a unit boundary to absorb that.
        fun ago(ms: Long) = DateUtils.getDateLastNowString(DateUtils.getDateString(System.currentTimeMillis() - ms, p), p)
        assertEquals("刚刚", ago(30 * s))
        // Whole units are rounded down: 90 s gives 1 minute, and 59 min 30 s gives 59 minutes.
        assertEquals("1分钟前", ago(90 * s))
        assertEquals("59分钟前", ago(59 * min + 30 * s))
        assertEquals("1小时前", ago(61 * min))
        assertEquals("23小时前", ago(23 * hour + 30 * min))
        assertEquals("1天前", ago(25 * hour))
        assertEquals("6天前", ago(6 * day + hour))
        val old = System.currentTimeMillis() - 8 * day
        assertEquals(DateUtils.getDateString(old, "yyyy-MM-dd"), ago(8 * day))
        assertEquals("", DateUtils.getDateLastNowString(null, p))
    }

    @Test
    fun questBodyLeavesOutNullFields() {
        val body = RequestBody().apply {
            pageNum = 1
            keyword = "茅台"
        }
        // Only the two set fields appear, each value turned into a string, so Int 1 becomes "1".
        assertEquals(mapOf("pageNum" to "1", "keyword" to "茅台"), GsonUtils.getQuestBody(body))
    }

    @Test
    fun phoneAndIdNumberRules() {
        assertTrue(RegularUtils.isMobile("13812345678"))
        assertTrue(RegularUtils.isMobile("19912345678"))
        // Mobile numbers need exactly 11 digits and an allowed prefix: 138 and 199 pass, 128
        // fails.
        assertFalse(RegularUtils.isMobile("12812345678"))
        assertFalse(RegularUtils.isMobile("1381234567"))
        assertFalse(RegularUtils.isMobile("138123456789"))
        assertFalse(RegularUtils.isMobile(""))

        assertTrue(RegularUtils.isIDCard("11010519491231002X"))
        assertTrue(RegularUtils.isIDCard("11010519491231002x"))
        assertTrue(RegularUtils.isIDCard("110101199003074477"))
        // Differs from the accepted number only in its last character, so the check digit is
        // verified.
        assertFalse(RegularUtils.isIDCard("110101199003074478"))
        assertFalse(RegularUtils.isIDCard("110101199013074470"))
        assertFalse(RegularUtils.isIDCard("11010119900307447"))
    }

    @Test
    fun secondClickInsideTheWindowIsRefused() {
        // A second click with the same id inside 200 ms is refused; a different id is not, and
        // after 250 ms the window has passed.
        assertFalse(ClickUtils.isFastDoubleClick(1, 200))
        assertTrue(ClickUtils.isFastDoubleClick(1, 200))
        assertFalse(ClickUtils.isFastDoubleClick(2, 200))
        Thread.sleep(250)
        assertFalse(ClickUtils.isFastDoubleClick(2, 200))
        assertFalse(ClickUtils.isFastDoubleClick())
        assertTrue(ClickUtils.isFastDoubleClick())
    }

    class KeptActivity : Activity()
    class OtherActivity : Activity()

    @Test
    fun finishOtherActivityKeepsTheNamedOne() {
        val kept = Robolectric.buildActivity(KeptActivity::class.java).setup().get()
        val others = List(2) { Robolectric.buildActivity(OtherActivity::class.java).setup().get() }
        /**
         * Both OtherActivity instances finish while the named class survives; finishActivity then
         * finishes that class too.
         */
        ActivityStackUtils.getInstance().finishOtherActivity(KeptActivity::class.java)
        assertFalse(kept.isFinishing)
        assertTrue(others.all { it.isFinishing })

        ActivityStackUtils.getInstance().finishActivity(KeptActivity::class.java)
        assertTrue(kept.isFinishing)
    }
}
