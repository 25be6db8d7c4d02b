/*
 * Serializable pair of share-card URLs, each defaulting to an empty string.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class ShareCardBean :Serializable{
    var qrImgUrl:String?=""//二维码地址
    var cardUrl:String?=""//入股卡片地址
}
