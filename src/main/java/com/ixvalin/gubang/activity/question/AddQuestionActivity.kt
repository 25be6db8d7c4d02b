/*
 * Lets the user type a question and submit it to the server. A text-change stream on et_setting
 * keeps the submit button enabled only while the field has text. A click is checked again and then
 * calls createQuestion, which sends the text and hides the loading indicator on every outcome. On
 * success it posts a MessageEvent on EventBus, opens MyQuestionActivity and closes this screen.
 */
package com.ixvalin.gubang.activity.question

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.RxUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.MyQuestionActivity
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_add_question.*
import org.greenrobot.eventbus.EventBus

class AddQuestionActivity : BaseActivity() {
    override fun getLayoutId(): Int = -1

    override fun getChildContentLayoutId(): Int = R.layout.activity_add_question

    private var nickName = ""

    override fun initView() {
        mTitleView?.setTitle("提问")

        // Each text change of et_setting sets the button's enabled state, so an empty field leaves
        // it disabled; the subscription is held in mDisposable.
        mDisposable =
            RxUtils.createTextChangeObservable(et_setting).observeOn(AndroidSchedulers.mainThread())
                .subscribe { t: String ->
                    tv_login_btn?.isEnabled = !TextUtils.isEmpty(t)

                }
        tv_login_btn?.setOnClickListener { v: View ->
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            val s = et_setting?.text.toString()
            // The text is checked again on click, so an empty question is never sent even if the
            // button was enabled.
            if (TextUtils.isEmpty(s)) {
                showMsg("请输入问题")
                return@setOnClickListener
            }
            createQuestion()
        }

    }

    override fun loadData() {
        initReceive()

    }

    private fun initReceive() {

    }


    private fun createQuestion() {
        showLoading()
        // Only detail is set on the body, and GsonUtils.getQuestBody turns it into the request
        // payload.
        val body = RequestBody()
        body.detail = et_setting?.text.toString()
        NetQuestUtils.getInstance().api.createQuestion(GsonUtils.getQuestBody(body)).compose(
            RxRequest.handleResult()
        ).subscribe(object :
            Rx2CommonsSubscriber<Any>() {
            override fun onSuccess(t: Any?) {
                hideLoading()
                val eventMsg = MessageEvent()
                eventMsg.what = eventMsg.WHAT_REFRESH_MY_QUESTION
                eventMsg.what = eventMsg.WHAT_SELECT_MY_QUESTION
                // Screens subscribed to MessageEvent on the default EventBus receive this before
                // the activity finishes.
                EventBus.getDefault().post(eventMsg)
                ToastUtils.showShort(this@AddQuestionActivity, "问题提交成功")
                MyQuestionActivity.start(this@AddQuestionActivity, Bundle())

                // Finishing after starting MyQuestionActivity means Back does not return to the
                // submitted form.
                finish()
            }

            // The failure and error paths both hide the loading indicator, so it does not stay on
            // screen after a failed request.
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

    companion object {
        /**
         * No extras are needed, because the screen starts with an empty question field.
         */
        fun start(context: Context) {
            val intent = Intent(context, AddQuestionActivity::class.java)
            context.startActivity(intent)
        }
    }

}
