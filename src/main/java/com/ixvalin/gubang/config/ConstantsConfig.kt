package com.ixvalin.gubang.config

/**
 * 全局常量
 */
object ConstantsConfig {
    // SharedPreferences 的键
    const val SP_KEY_SESSIONID = "sp_key_session_id"
    const val SP_KEY_PHONE = "sp_key_phone"
    const val SP_KEY_USER_ID = "sp_key_user_id"
    const val SP_KEY_SHARE = "sp_key_share"
    const val SP_KEY_EVALUATION = "sp_key_evaluation"
    const val SP_KEY_JPUSH = "sp_key_jpush"
    const val SP_KEY_AGREE = "sp_key_agree"

    // 请求头
    const val HEAD_AUTHORIZATION = "Authorization"
    const val HEAD_CHANNEL = "channel"
    const val VALUE_CHANNEL = "Android"
    const val HEAD_APP_VERSION = "appVersion"
    const val HEAD_SYSTEM_VERSION = "systemVersion"
    const val HEAD_CONNECTION = "Connection"

    // 验证码倒计时(毫秒)
    const val CODE_TIME_OUT = 60000L

    // 评论类型
    const val COMMENT_TYPE_ARTICLE = 1
    const val COMMENT_TYPE_DYNEMIC = 3
    const val COMMENT_TYPE_QUESTION = 2

    // banner 类型
    const val BANNER_TYPE_PIC = 1
    const val BANNER_TYPE_ARTICLE = 2
    const val BANNER_TYPE_QUESTION = 3

    // 搜索页的 tab: 内容, 订阅, 股票
    const val SEARCH_ARTICAL_POSITION = 0
    const val SEARCH_FAST_READ_POSITION = 0
    const val SEARCH_SPECIALCOLMN_POSITION = 1
    const val SEARCH_QUESTION_POSITION = 2

    // 分享
    const val DEFULT_LOGO = "https://admin.service.example/static/logo.png"
    const val SHARE_REPORT = "report"
    val SHARE_ARTICLE = "article"
    val SHARE_QUESTION = "question"

    const val HTML_STRING = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>" +
            "<style>img{max-width:100%;height:auto}</style></head><body>{{content}}</body></html>"

    const val WX_APP_ID = "wx0000000000000000"
}
