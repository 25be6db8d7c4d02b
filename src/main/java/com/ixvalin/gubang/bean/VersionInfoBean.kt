package com.ixvalin.gubang.bean

import java.io.Serializable

class VersionInfoBean:Serializable {
    var mustUpdate :Boolean?= true//强制更新
    var outterversionCode :String?=""//版本信息
    var downloadUrl :String?=""//下载地址
    var remarks :String?=""//更新备注
    var openPay :String?=""//是否开启支付
    /**
     * A string code whose default "1" means not forced, while mustUpdate defaults to true.
     */
    var isForceUpdate :String?="1"//是否强制更新 1:不强制 2:强制
}
