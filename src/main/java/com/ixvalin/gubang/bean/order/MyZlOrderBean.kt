package com.ixvalin.gubang.bean.order

import java.io.Serializable

/**
 * Serializable, so every field type here, including whatever Number subclass gets stored, must
 * itself stay serializable.
 */
class MyZlOrderBean : Serializable {
    /**
     * Defaults to null, unlike originalPrice and singlePrice which default to 0, so an absent
     * payment amount stays distinct from zero.
     */
    var costPrice: Number? = null                 //	否	支付金额
    var channel: String? = null                   //	否	支付渠道,1:支付跳转,2:APP支付
    var createTime: String? = null                //	否	创建时间
    var endTime: String? = null                   //	否	结束时间 (为空表示长期有效)
    var id: Int? = 0                              //		主键
    var isExpired: Int? = 0                       //	否	是否已到期  0 未到期 1已到期	Number
    var manyTimes: Int? = 0                       //	否	不限次数 0:否 1:是
    var subscribeNum: Int? = 0                    //	否	阅读次数
    var orderPayStatus: Int? = 0                  //		订单支付状态 4:订单完成
    var subscribeType: Int? = 0                   //		条目约稿类型 1：期刊 2：单篇
    var subscribeTypeId: Int? = 0                 //		条目约稿类型id
    var subscribeTypeProductId: Int? = 0          //		条目具体id(不使用)
    var userId: Int? = 0                          //		用户id
    var zlId: Int? = 0                            //	否	资料id
    var originalPrice: Number? = 0                //	否	原价
    var singlePrice: Number? = 0                  //	否	单价
    var orderNo: String? = ""                     //	否	订单号
    var payChannel: String? = ""                  //	否	支付渠道,1:微信,2:支付宝（仅APP支付）
    var payTime: String? = ""                     //	否	支付时间
    var startTime: String? = ""                   //	否	开始时间
    var zlName: String? = ""                      //	否	资料名
}
