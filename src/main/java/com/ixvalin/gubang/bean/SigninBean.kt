package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * 登录注册接口实体
 */
class SigninBean : Serializable{
    /**
     * Starts at -1, not null, until a user id is set.
     */
    var userId :Int?=-1//用户id
    var token: String? =""//token
    var code :String?=""//邀请码
}
