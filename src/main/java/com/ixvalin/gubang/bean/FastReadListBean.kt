/*
 * Groups entries under one date string and carries two nullable lists, one of FastReadBean and one
 * of FastReadDetailBean.
 */
package com.ixvalin.gubang.bean

import com.ixvalin.gubang.bean.fast.FastReadBean
import java.io.Serializable
import java.util.ArrayList

class FastReadListBean :Serializable{

    var date: String? = ""
    var outReadTime: String? = ""
    /**
     * Both lists start as null rather than empty, so callers must null-check them before
     * iterating.
     */
    var detailList: ArrayList<FastReadBean>? = null
    var detail1List: ArrayList<FastReadDetailBean>? = null
}
