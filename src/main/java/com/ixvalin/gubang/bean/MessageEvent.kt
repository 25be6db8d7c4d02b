/*
 * Carries one event: what selects its kind from the codes below, msg holds text and orderResult
 * holds an optional EvaluationBean.
 */
package com.ixvalin.gubang.bean

import com.ixvalin.gubang.bean.mine.EvaluationBean

/**
 *  事件通知类
 */
class MessageEvent{

    /**
     * These codes are instance vals rather than constants, so reading one needs a MessageEvent
     * instance; each value from 1 to 18 is used exactly once.
     */
    val WHAT_UPDATE_HEAD = 1
    val WHAT_UPDATE_NICK = 2
    val WHAT_UPDATE_PHONE = 3
    val WHAT_SEARCH_KEY = 4
    val WHAT_REFRESH_MY_QUESTION = 5
    val WHAT_SELECT_MY_QUESTION = 6
    val WHAT_SPECIAL_ORDER = 7
    val WHAT_ORDER_SUCCESS = 8
    val WHAT_REFRESH_MINE = 9
    val WHAT_REFRESH_MAIN = 10
    val WHAT_SELECT_MAIN = 11
    val WHAT_REFRESH_COMMENT = 12
    val WHAT_REFRESH_SELF = 13
    val WHAT_SHOW_POP = 14
    val WHAT_SHOW_EVALUATION = 15
    val WHAT_RECEIVE_NOTIFY = 16
    val WHAT_RECEIVE_WX_PAY = 17
    val WHAT_RECEIVE_ALI_PAY = 18

    var msg = ""
    /**
     * -1 matches no code, so an event whose what is never set matches none of them.
     */
    var what = -1
    var orderResult: EvaluationBean? = null

}
