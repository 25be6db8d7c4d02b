/*
 * String helpers for rounding numeric text to two decimals, removing or replacing substrings,
 * masking phone numbers, truncating, and building a two-colour HTML span.
 */
package com.ixvalin.comlibrary.utils

import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import java.math.BigDecimal
import java.math.RoundingMode

object StringUtils {

    fun isEmpty(s: String?): Boolean = TextUtils.isEmpty(s)

    /**
     * 保留两位小数, 如 "12.3456" -> "12.35"; 不是数字时为 "0.00"
     */
    fun getDouble2Point(s: String?): String {
        return try {
            // BigDecimal rounds the decimal text itself, so "2.675" gives "2.68", where a double
            // would hold a value just below 2.675. A null input trips the !! and, like any
            // unparseable text, ends in "0.00".
            BigDecimal(s!!.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString()
        } catch (e: Exception) {
            "0.00"
        }
    }

    /**
     * 去掉 s 中所有的 target
     */
    fun replaceLab(s: String?, target: String): String = s?.replace(target, "") ?: ""

    /**
     * 把模板中的 tag 换成 value
     */
    fun replaceLabTag(template: String, tag: String, value: String): String = template.replace(tag, value)

    /**
     * 手机号中间四位打码: 13812345678 -> 138****5678
     */
    fun replacePhoneNum(phone: String?): String {
        // Strings shorter than 11 characters come back unchanged. Longer ones keep everything from
        // index 7, so a 12-character input keeps its last five characters.
        if (phone == null || phone.length < 11) return phone ?: ""
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    /**
     * 超过 max 个字符时截断
     */
    fun trimString(s: String?, max: Int): String? {
        if (s == null || s.length <= max) return s
        return s.substring(0, max)
    }

    /**
     * 前缀 startText 用 startColor, 正文 endText 用 endColor (为空时不着色); isBold 时前缀加粗
     */
    fun setHtmlText(startColor: String, endColor: String, startText: String, endText: String?, isBold: Boolean): Spanned {
        // htmlEncode escapes the texts so characters such as < or & display literally. The colour
        // strings are inserted unescaped, so they must be valid font colours such as #FF0000.
        val start = if (isBold) "<b>${TextUtils.htmlEncode(startText)}</b>" else TextUtils.htmlEncode(startText)
        val end = TextUtils.htmlEncode(endText ?: "")
        val html = "<font color=\"$startColor\">$start</font>" +
                if (TextUtils.isEmpty(endColor)) end else "<font color=\"$endColor\">$end</font>"
        @Suppress("DEPRECATION")
        return Html.fromHtml(html)
    }
}
