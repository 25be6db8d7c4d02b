/*
 * Validates mainland mobile numbers and 18-character ID numbers with regexes; an ID number must
 * also pass a checksum on its final character.
 */
package com.ixvalin.comlibrary.utils

object RegularUtils {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val ID_CARD = Regex("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$")
    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val ID_CHECK_CODES = "10X98765432"

    /**
     * 大陆手机号
     */
    fun isMobile(s: String?): Boolean = s != null && MOBILE.matches(s)

    /**
     * 18 位身份证号, 含末位校验码
     */
    fun isIDCard(s: String?): Boolean {
        if (s == null || !ID_CARD.matches(s)) return false
        var sum = 0
        for (i in 0 until 17) sum += (s[i] - '0') * ID_WEIGHTS[i]
        // The regex guarantees that the first 17 characters are digits. Their weighted sum mod 11
        // indexes ID_CHECK_CODES: a sum of 189 gives 189 % 11 = 2, so the last character must be
        // X, and a lowercase x is also accepted.
        return ID_CHECK_CODES[sum % 11] == s[17].toUpperCase()
    }
}
