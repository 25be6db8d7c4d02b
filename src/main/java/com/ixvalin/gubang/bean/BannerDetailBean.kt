/*
 * Holds one banner entry as nullable serializable fields; the id, type, sort and subject numbers
 * default to -1, and the zl fields and isOpen default to 0.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class BannerDetailBean :Serializable{
    var bannerType:Int? = -1
    var id:Int? = -1
    var sort:Int? = -1
    var subjectId:Int? = -1
    var cover:String? = ""
    var createTime:String? = ""
    var detail:String? = ""
    var subjectTitle:String? = ""
    var zlSubscribeType:Int? = 0
    var zlType:Int? = 0
    var zlId:Int? = 0
    var isOpen:Int? = 0
}
