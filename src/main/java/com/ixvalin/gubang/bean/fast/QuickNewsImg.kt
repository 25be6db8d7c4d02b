/*
 * Serializable pair linking a quick-news id to one screenshot address.
 */
package com.ixvalin.gubang.bean.fast

import java.io.Serializable

class QuickNewsImg : Serializable {

    //快速讯息ID
    var quickNewsId: Int? = 0

    //快速讯息截图地址
    var imgSrc: String? = ""

}
