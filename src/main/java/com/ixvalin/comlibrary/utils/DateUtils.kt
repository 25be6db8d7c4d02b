/*
 * Parses and formats dates with a fresh SimpleDateFormat in the China locale on every call, so no
 * formatter is shared across threads. All parsing goes through one private helper that turns null,
 * empty or unparseable input into null. Each public method then maps that null to its own
 * fallback: 0, null, the original string, or an empty string.
 */
package com.ixvalin.comlibrary.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期格式化与解析. 服务端时间为 "yyyy-MM-dd HH:mm:ss".
 */
object DateUtils {

    private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    private val WEEK_DAYS = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    private fun parse(time: String?, pattern: String): Date? {
        if (time.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(pattern, Locale.CHINA).parse(time)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * 解析失败或为空时返回 0
     */
    fun getLongMillis(time: String?, pattern: String): Long = parse(time, pattern)?.time ?: 0L

    fun getDateString(millis: Long, pattern: String): String =
            SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    fun str2Calendar(time: String?, pattern: String): Calendar? {
        val date = parse(time, pattern) ?: return null
        return Calendar.getInstance().apply { this.time = date }
    }

    /**
     * 星期几, 如 "星期一"
     */
    fun dayOfWeekString(cal: Calendar?): String {
        if (cal == null) return ""
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and WEEK_DAYS starts at Sunday, so
        // subtracting 1 gives the index; Monday (2) gives index 1.
        return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /**
     * 服务端时间转成 targetPattern; 解析失败时原样返回
     */
    fun str2Str(time: String?, targetPattern: String): String {
        val date = parse(time, SERVER_PATTERN) ?: return time ?: ""
        return SimpleDateFormat(targetPattern, Locale.CHINA).format(date)
    }

    /**
     * 距今: 刚刚 / N分钟前 / N小时前 / N天前, 7 天及以上显示日期 "yyyy-MM-dd"
     */
    fun getDateLastNowString(time: String?, pattern: String): String {
        val date = parse(time, pattern) ?: return ""
        // Integer division truncates, so 90 minutes ago gives 1小时前 and 47 hours ago gives 1天前. A
        // time in the future makes diff negative, which lands in the first branch.
        val diff = System.currentTimeMillis() - date.time
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            diff < DAY -> "${diff / HOUR}小时前"
            diff < 7 * DAY -> "${diff / DAY}天前"
            else -> getDateString(date.time, "yyyy-MM-dd")
        }
    }
}
