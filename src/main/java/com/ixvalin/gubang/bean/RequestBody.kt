package com.ixvalin.gubang.bean

/**
 * 请求服务器的参数
 */
class RequestBody {
    /**
     * Every field starts as null, so each request sets only the fields it needs and the rest stay
     * null.
     */
    var kaptcha: String? = null//标识码,验证码
    var typeId: Int? = null//栏目id
    var type: Int? = null//列表类型
    var toUid: Int? = null//对方的uid
    var content: String? = null//评论内容
    var commentId: Int? = null//评论的Id
    var commentType: Int? = null//评论类型
    var pageNum: Int? = null//页数
    var pageSize: Int? = null//返回条数
    var realName: String? = null//真实姓名
    var identityCard: String? = null//身份证
    var mobilePhone: String? = null//手机号码
    var realAddress: String? = null//详细地址
    var userName: String? = null//用户名
    var productId: Int? = null//产品id
    var payChannelType :Int?=null//支付渠道: 1：支付宝app支付,2:微信app支付 3：支付宝H5支付,4：微信H5支付,5:微信小程序支付 ,6 支付宝小程序支付
    /**
     * This is a string, while payChannelType carries the numeric codes listed above.
     */
    var payChannel :String?=null//支付渠道
    var detail: String? = null//下单来源
    var checkQA: String? = null//获取验证码的地址
    var stockCode: String? = null//股票代码
    var zlId: Int? = null//追龙汉选中的龙头id
    var keyword: String? = null//搜索关键字
    var appVersion: String? = null//app版本号
    var systemVersion: String? = null//系统版本号
    var chargeMoney:Int?=null//充值金额
    var subjectId :Int?=null//专栏id
}
