/*
 * Holds one record of a yanDou change: the user, the related zl entry, the amount changed and the
 * balance left, plus order and payment details when money was charged. Every field is nullable,
 * and its default is an empty string or zero.
 */
package com.ixvalin.gubang.bean.mine

import java.io.Serializable

class MyBeansBean : Serializable {
    var id: Int? = 0
    var createTime: String? = ""
    var wxUserId: Int? = 0 // 用户ID
    var zlId: String? = ""
    var zlName: String? = ""
    var zlAvatarUrl: String? = ""
    var wxNickName: String? = ""  //用户昵称
    var wxAvatarUrl: String? = ""  //用户头像
    var changeYanDou: Int? = 0 // 消耗
    var allYanDou: Int? = 0 // 剩余
    var actionName: String? = "" // 操作类型名称
    var actionType: Int? = 0 // 操作类型
    var payChannel: String? = "" // 支付方式
    var chargeMoney: Double? = 0.0 // 支付金额
    var orderPayStatus: Int? = 0 // 支付状态
    var orderTransactionNo: String? = "" // 第三方交易号
    var orderNo: String? = "" // 交易订单号
    var orderPayTime: String? = "" // 支付日期
}
