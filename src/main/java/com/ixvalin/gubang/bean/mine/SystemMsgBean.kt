package com.ixvalin.gubang.bean.mine

import java.io.Serializable

/**
 * No serialVersionUID is declared, so adding or removing fields breaks earlier serialized data.
 */
class SystemMsgBean : Serializable {
    var id: Int? = 0
    var createTime: String? = ""
    var userId: Int? = 0 // 用户
    var isRead: Int? = 0
    var title: String? = ""
    var detail: String? = ""
    var titleType: Int? = 0 // 1 表示 微读 2 表示 钻取 3 表示 新用户
}
