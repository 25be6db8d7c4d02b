/*
 * Serializable holder of a url, a title and an isHtml flag, with a constant key string.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class BaseWebViewBean :Serializable {
    var url :String? = ""
    var title :String? = ""
    var isHtml:Boolean? = false
    companion object{
        val EXTRA_WEB_BEAN = "extra_entity"
    }
}
