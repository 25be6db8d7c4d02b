/*
 * Read by WechatHelper.share(), which refuses any shareType but LINK; shareType starts as UNKOWN.
 */
package com.ixvalin.gubang.wxapi.wxUtils.share

import android.graphics.Bitmap

/**
 * 微信分享参数
 */
class ShareParams {
    var shareType = ShareType.UNKOWN
    var linkUrl: String? = null
    var title: String? = null
    var text: String? = null
    var localBitmap: Bitmap? = null
}
