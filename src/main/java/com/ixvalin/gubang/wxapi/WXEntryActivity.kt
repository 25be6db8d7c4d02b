/*
 * Handles WeChat SDK callbacks. onCreate and onNewIntent pass the launching intent to the shared
 * API from WechatHelper, which calls back into this handler. onResp sends message 167 through
 * WechatHelper for denied, cancelled or any other non-OK code. For a successful share it reports
 * the stored share info to WXInteractionHelper. It then finishes, and no content view is ever set.
 */
package com.ixvalin.gubang.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.ixvalin.gubang.helper.WXInteractionHelper
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.wxapi.wxUtils.SucceedAndFailedHandler
import com.ixvalin.gubang.wxapi.wxUtils.WechatHelper
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var mWXHandler: SucceedAndFailedHandler? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent dispatches the result to onReq or onResp on this activity.
        WechatHelper.getInstance().getApi().handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        Log.i("wx==", "1111")
        when (baseResp.errCode) {
            // Denial and cancel take the same path as the else branch below.
            BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {
                WechatHelper.getInstance().sendUserConfirmMessage(167)
            }
            BaseResp.ErrCode.ERR_OK -> {
                when (baseResp.type) {
                    ConstantsAPI.COMMAND_SENDAUTH -> {
                        //授权回复
                        val resp: SendAuth.Resp = baseResp as SendAuth.Resp
                        val code = resp.code
                    }
                    ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                        // The !! operators throw a NullPointerException if the saved info, its
                        // type or its id is null.
                        val info = SpUtils.getShareInfo()
                        WXInteractionHelper.getShareInteraction(info?.type!!, info.id!!)
                    }
                }
            }
            else -> {
                WechatHelper.getInstance().sendUserConfirmMessage(167)
            }
        }
        // Runs after every branch, so the activity closes once any response is handled.
        finish()
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent)
        WechatHelper.getInstance().getApi().handleIntent(intent, this)
        finish()
    }
}
