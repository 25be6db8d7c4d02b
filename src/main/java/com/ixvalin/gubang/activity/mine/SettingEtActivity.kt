/*
 * Edits the user's nickname. start passes the current name as a string extra, and loadData puts it
 * into the edit field. The title bar's save action ignores fast repeat taps, rejects an empty
 * field and otherwise sends the text as userName through upDateNickName. On success it posts a
 * WHAT_UPDATE_NICK MessageEvent with the new name and closes the screen. On failure or error it
 * only hides the loading indicator, so the screen stays open and the user can save again.
 */
package com.ixvalin.gubang.activity.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import kotlinx.android.synthetic.main.activity_et_setting.*

import org.greenrobot.eventbus.EventBus

class SettingEtActivity :
    BaseActivity() {

    /**
     * Holds the nickname received from the launching intent; only initReceive assigns it.
     */
    private var nickName:String = ""

    companion object {
        val EXTRA_NICK_NAME = "extra_nick_name"
        fun start(context: Context,nickname:String){
            val intent = Intent(context, SettingEtActivity::class.java)
            intent.putExtra(EXTRA_NICK_NAME,nickname)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = -1

    override fun getChildContentLayoutId() = R.layout.activity_et_setting

    override fun initView() {
        mTitleView?.setTitle("修改昵称")
        mTitleView?.setRightText("保存",true)
        mTitleView?.setRightClick(View.OnClickListener {
            if (ClickUtils.isFastDoubleClick()){
                return@OnClickListener
            }
            // TextUtils.isEmpty does not trim, so a name made only of spaces passes this check.
            if (TextUtils.isEmpty(et_setting?.text.toString()))
                showMsg("请输入昵称")
            else
                updateNickName()
        })

    }

    override fun loadData() {
        initReceive()
    }

    /**
     * Puts the existing name in the field, so the user edits it instead of starting from an empty
     * box.
     */
    private fun initReceive() {
        nickName = intent.getStringExtra(EXTRA_NICK_NAME)
        et_setting?.setText(nickName)
    }

    private fun updateNickName(){
        showLoading()
        var body = RequestBody()
        body.userName = et_setting?.text.toString()
        NetQuestUtils.getInstance()
            .api
            .upDateNickName(GsonUtils.getQuestBody(body))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<Any>(){
                override fun onSuccess(t: Any?) {
                    hideLoading()
                    var msgEvent = MessageEvent()
                    // The event carries the field's text as it is when the response arrives.
                    msgEvent.msg = et_setting?.text.toString()
                    msgEvent.what = msgEvent.WHAT_UPDATE_NICK
                    EventBus.getDefault().post(msgEvent)
                    finish()
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    hideLoading()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }
}
