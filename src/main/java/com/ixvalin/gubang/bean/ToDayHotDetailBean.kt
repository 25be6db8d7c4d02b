package com.ixvalin.gubang.bean

import java.io.Serializable

class ToDayHotDetailBean:Serializable{

    var name :String?=""//名称
    var date :String?=""//时间
    var headUrl :String?=""//头像
    /**
     * A count kept as text, starting as "0".
     */
    var num :String?="0"//数量
    var detail :String?=""//详情
}
