/*
 * Serializable column section pairing a name with a nullable item list.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 专栏列表
 */
class SpecialColmnBean :Serializable{
    var itemName :String?=""//item名称
    var dataList :ArrayList<SpecialColmnDetailBean>?= null//数据列表
}
