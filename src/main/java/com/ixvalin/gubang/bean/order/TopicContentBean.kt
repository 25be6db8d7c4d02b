package com.ixvalin.gubang.bean.order

import java.io.Serializable

class TopicContentBean : Serializable {
    var topicContent: String? = ""                     //String	否	题目
    /**
     * Non-null with default 0, so an unset score reads as 0, never null.
     */
    var score: Int = 0                                 //Number	否	题目分数
    var isSelected: Boolean? = false                   //选中
}
