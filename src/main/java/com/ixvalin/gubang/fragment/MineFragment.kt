/*
 * Shows the user's profile page: avatar, nickname, risk-evaluation status, VIP icon, check-in
 * state, points and unread message count. All of these come from one network call, which questData
 * sends and setData applies to the views. The data is fetched in initData, again each time the
 * fragment is shown, after a successful check-in, and on EventBus events. The fragment registers
 * with EventBus in initView and unregisters in onDestroyView. Row clicks open other activities,
 * and the evaluation row chooses its screen from the flag and cached values that setData last
 * wrote.
 */
package com.ixvalin.gubang.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.AboutActivity
import com.ixvalin.gubang.activity.mine.MyCollectionActivity
import com.ixvalin.gubang.activity.mine.MyIntegrationActivity
import com.ixvalin.gubang.activity.mine.MyMessageActivity
import com.ixvalin.gubang.activity.mine.MyOrderActivity
import com.ixvalin.gubang.activity.mine.MyQuestionActivity
import com.ixvalin.gubang.activity.mine.UserInfoActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationResultActivity
import com.ixvalin.gubang.base.BaseFragment
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.mine.MineBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils

import java.io.File

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment() {
    private var hasData = false

    /**
     * Latest successful response, passed to UserInfoActivity on click; it is null until the first
     * request succeeds.
     */
    private var mineBean: MineBean? = null
    /**
     * Guards the check-in click so the request is only sent while this is false; set by setData
     * from isCheckIn and by a successful check-in.
     */
    private var haveCheckIn = false

    /**
     * Only the rated branch of setData updates these two fields, so an unrated response leaves the
     * previous values in place; both start as empty strings.
     */
    private var evaluateResult: String? = ""
    private var evaluateTime: String? = ""

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initView() {
        // Must stay paired with the unregister in onDestroyView, since EventBus throws when the
        // same subscriber is registered twice.
        EventBus.getDefault().register(this)

        initClick()
    }

    private fun initClick() {
        rl_user_info?.setOnClickListener {
            // activity!! throws if the fragment is detached, and mineBean may still be null if
            // data has not loaded.
            UserInfoActivity.start(activity!!, mineBean)
        }

        tv_check_in?.setOnClickListener {
            if (!haveCheckIn) {
                questCheckIn()
            }
        }

        rl_my_beans?.setOnClickListener {
            // Comparing with true treats a missing flag the same as not evaluated; setData writes
            // this flag on every response.
            val hasEvaluation = SpUtils.hasEvaluation
            if (hasEvaluation == true) {
                //重新测评
                val bundle = Bundle()
                // Passes the level and formatted date cached by the last rated response under the
                // companion-object keys.
                bundle.putString(EVALUATION_RESULT,evaluateResult)
                bundle.putString(EVALUATION_CREATE_TIME,evaluateTime)
                RiskEvaluationResultActivity.start(activity!!, bundle)
            } else {
                //开始测评
                RiskEvaluationActivity.start(activity!!, Bundle())
            }
        }

        rl_integration?.setOnClickListener {
            MyIntegrationActivity.start(activity!!, Bundle())
        }

        rl_msg?.setOnClickListener {
            MyMessageActivity.start(activity!!, Bundle())
        }

        rl_collection?.setOnClickListener {
            MyCollectionActivity.start(activity!!, Bundle())
        }

        rl_question?.setOnClickListener {
            MyQuestionActivity.start(activity!!, Bundle())
        }

        rl_zl_order?.setOnClickListener {
            MyOrderActivity.start(activity!!, Bundle())
        }

        rl_about?.setOnClickListener {
            AboutActivity.start(activity!!, Bundle())
        }
    }

    override fun initData() {
        questData()
    }

    /**
     * 获取我的页面数据
     * */
    private fun questData() {
        // handleResult is composed before subscribing, and the subscription is kept in
        // mDisposables when it starts.
        NetQuestUtils.getInstance()
                .api
                .mineIndex()
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<MineBean>() {
                    override fun onSuccess(t: MineBean?) {
                        // Stored before the views are filled so the user-info click always passes
                        // the newest bean.
                        mineBean = t
                        setData(t)
                        hasData = true
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hasData = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hasData = false
                    }
                })
    }

    companion object {
        //测评等级
        val EVALUATION_RESULT = "evaluate_result"
        val EVALUATION_JSON = "evaluate_json"
        val EVALUATION_CREATE_TIME = "evaluate_create_time"
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    private fun setData(t: MineBean?) {
        GlideUtils.loadPlaceImage(
                context,
                t?.wxUser?.avatarUrl,
                img_user_head,
                ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple),
                ContextCompat.getDrawable(context!!, R.mipmap.icon_head_simple)
        )
        tv_user_name?.text = t?.wxUser?.nickName
        // Only the exact status "未评级" counts as unrated. Any other value, including null, takes
        // the rated branch and is shown as the row's name.
        when (t?.tqStatus) {
            "未评级" -> {
                //开始测评
                tv_my_beans_content?.text = "开始测评"
                tv_my_beans_name?.text = "我的测评"
                SpUtils.setHasEvaluation(false)
            }
            else -> {
                //重新测评
                tv_my_beans_content?.text = "重新测评"
                tv_my_beans_name?.text = t?.tqStatus
                SpUtils.setHasEvaluation(true)
                evaluateResult = t?.tqStatus
                // Reformats lastTqTime into a year-month-day pattern for the result screen.
                evaluateTime = DateUtils.str2Str(t?.lastTqTime, "yyyy年MM月dd日")

            }
        }

        // Only userType 1 loads the level icon. Other types hide the icon but keep its space,
        // because the view is set to INVISIBLE.
        when (t?.wxUser?.userType) {
            1 -> {
                GlideUtils.loadFitCenterImage(activity, t?.wxUser?.levelIcon, img_vip)
            }
            else -> {
                img_vip?.visibility = View.INVISIBLE
            }
        }

        // isCheckIn 1 means already checked in today; any other value, including null, re-enables
        // the check-in request.
        when (t?.isCheckIn) {
            1 -> {
                tv_check_in?.text = "已签到"
                haveCheckIn = true
            }
            else -> {
                tv_check_in?.text = "签到"
                haveCheckIn = false
            }
        }

        tv_integration_content?.text = t?.wxUser?.points.toString()

        // The count is checked through its string form first. Then, for example, 5 shows "5", 150
        // shows "99+", and 0 hides the badge.
        if (!StringUtils.isEmpty(t?.newMessage?.toString())) {
            if (t?.newMessage!! > 0) {
                tv_msg_content?.visibility = View.VISIBLE
                if (t.newMessage!! in 1..99) {
                    tv_msg_content?.text = "${t.newMessage}"
                } else if (t.newMessage!! > 99) {
                    tv_msg_content?.text = "99+"
                }
            } else {
                tv_msg_content?.visibility = View.GONE
            }
        } else {
            tv_msg_content?.visibility = View.GONE
        }
    }

    private fun questCheckIn() {
        // Each of the three callbacks hides the loading again, so the indicator never stays up
        // after the request ends.
        showLoading()
        NetQuestUtils.getInstance()
                .api
                .dailyCheckIn()
                .compose(RxRequest.handleResult())
                .doOnSubscribe { mDisposables.add(it) }
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        // The flag and label are updated at once, before questData refetches the
                        // page to refresh the remaining fields.
                        haveCheckIn = true
                        tv_check_in?.text = "已签到"

                        showMyToast()

                        questData()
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

    private fun showMyToast() {
        // The toast uses a custom layout, inflated with no parent, and is centred with no offset.
        val toast = Toast(activity)
        toast.setView(LayoutInflater.from(activity).inflate(R.layout.layout_toast, null))
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    /**
     * Delivered on the main thread, so the handler can touch views directly. Every branch ends by
     * reloading the page data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        when {
            msg.what == msg.WHAT_UPDATE_HEAD -> {
                // Shows the new local image file at once, then refetches so the server copy
                // replaces it.
                GlideUtils.loadPlaceImage(
                        activity,
                        File(msg.msg),
                        img_user_head,
                        ContextCompat.getDrawable(activity!!, R.mipmap.icon_head_simple),
                        ContextCompat.getDrawable(activity!!, R.mipmap.icon_head_simple)
                )

                questData()
            }
            msg.what == msg.WHAT_UPDATE_NICK -> {
                // The new nickname appears immediately, before the refetch confirms it.
                tv_user_name?.text = msg.msg

                questData()
            }
            msg.what == msg.WHAT_REFRESH_MINE -> {
                questData()
            }
            msg.what == msg.WHAT_SHOW_EVALUATION -> {
                questData()
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Called when a transaction shows or hides this fragment rather than recreating it, so data is
     * reloaded each time it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            initData()
        }
    }

}
