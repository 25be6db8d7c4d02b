/*
 * Serializable hot-topic group holding a date string and a nullable list of entries.
 */
package com.ixvalin.gubang.bean

import com.ixvalin.gubang.bean.home.NewHotBean
import java.io.Serializable
import java.util.ArrayList

/**
 * 今日热点
 */
class ToDayHotBean:Serializable {
    var date :String?=""//时间
    var detailList :ArrayList<NewHotBean>?=null//列表
}
