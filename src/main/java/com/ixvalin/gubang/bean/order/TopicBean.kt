/*
 * Serializable question holding a title and its option list; lastSelectedPosition defaults to -1,
 * outside any list index.
 */
package com.ixvalin.gubang.bean.order

import java.io.Serializable
import java.util.ArrayList

class TopicBean : Serializable {
    var topicTitle: String? = ""                                   //标题
    var lastSelectedPosition: Int = -1                              //选中的选项
    var dataList: ArrayList<TopicContentBean>? = arrayListOf()     //选项
}
