package com.ixvalin.gubang.bean.order

import java.io.Serializable

class PayResultBean : Serializable {
    var codeUrl: String? = ""           //string 微信的二维码地址
    /**
     * Defaults to empty, which by the rule beside it counts as success when the field is absent.
     */
    var errCode: String? = ""           //string 错误码，无值表示成功
    var errCodeDes: String? = ""        //String 子错误描述
    var payItemId: String? = ""         //String 商户的子订单号
    var payOrderId: String? = ""        //String 支付订单号
    var payParams: String? = ""         //String base64后的支付参数，Android使用，IOS使用多个单独参数
    var payUrl: String? = ""            //String h5支付地址，前端直接跳转该url拉起wap端支付
    var prepayId: String? = ""          //String 微信支付prepayid
    var resCode: String? = ""           //String 返回码
    var resMsg: String? = ""            //String 返回信息
    var retCode: String? = ""           //String 返回码，无值表示成功
    var retMsg: String? = ""            //String 返回信息
    var sign: String? = ""              //String 请求签名串
    /**
     * Defaults to true, so a response that omits this field reads as success.
     */
    var success: Boolean? = true        //Boolean 请求是否成功
}
