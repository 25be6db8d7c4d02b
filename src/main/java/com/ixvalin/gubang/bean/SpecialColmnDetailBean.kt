package com.ixvalin.gubang.bean

import com.ixvalin.gubang.bean.mine.PicDetailBean
import java.io.Serializable
import java.util.ArrayList

/**
 * 专栏item数据
 */
class SpecialColmnDetailBean :Serializable{
    /**
     * Starts null rather than an empty list.
     */
    var trendsImgList :ArrayList<PicDetailBean>?=null//数据列表
    var hasLastTime :Boolean?=false//是否保证体验
    var hasMsg :Boolean?=false//是否有未读消息
    var lastTqTime :String?=""//最后预测时间
    /**
     * Starts with the 未评级 text, so that label shows until the server sends a status.
     */
    var tqStatus :String?="未评级"//是否过预测期
    var userHead :String?=""//头像
    var userName :String?=""//起名
    var hasOrder :Boolean?=false//是否有订单
    /**
     * Only 1 and 2 have a meaning, so the default 0 is neither.
     */
    var isShowDisclaimer :Int?=0//是否显示免责声明 1显示 2不显示

    var articleSum :Int?=0//articleSum
    var avatarUrl :String?=""//avatarUrl
    var backgroundCover :String?=""//backgroundCover
    var balance :Double?=0.0//balance
    var createTime :String?=""//createTime
    var expireTime :String?=""//expireTime
    var grossIncome :Double?=0.0//grossIncome
    var h5Url :String?=""//h5Url
    var id :Int?=0//id
    var introduction :String?=""//introduction
    var isDel :Int?=0//isDel
    var manageName :String?=""//manageName
    var manageTel :String?=""//manageTel
    var name :String?=""//name
    var pushMoney :String?=""//pushMoney
    var qaSum :Int?=0//qaSum
    /**
     * The default 0 counts as not recommended.
     */
    var recommend :Int?=0//推荐,0非推荐 1推荐
    var recommendTime :String?=""//recommendTime
    var sacNum :String?=""//sacNum
    var sellingPrice :Double?=0.0//sellingPrice
    var slogan :String?=""//slogan
    var smallAppUrl :String?=""//smallAppUrl
    var sort :Int?=0//sort
    var subscribeMonths :Int?=0//subscribeMonths
    var subscribeSum :Int?=0//subscribeSum
    var trendsSum :Int?=0//trendsSum
    var updateTime :String?=""//updateTime
    var zlSubscribeType :Int?=0//zlSubscribeType
    var zlType :Int?=0//zlType
    var zlWxUserId :Int?=0//zlWxUserId
    var newMessageSum :Int?=0//是否有未读消息 数量
    /**
     * Kept as text because it holds values like 1111/1200.
     */
    var account :String?=""//已预测 1111/1200 账户
}
