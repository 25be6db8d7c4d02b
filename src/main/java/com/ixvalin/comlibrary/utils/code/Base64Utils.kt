/*
 * Android Base64 helpers: decoding with the default flags and encoding to a single unwrapped line.
 */
package com.ixvalin.comlibrary.utils.code

import android.util.Base64

object Base64Utils {

    fun decode(s: String): ByteArray = Base64.decode(s, Base64.DEFAULT)

    // 单行, 不换行
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
