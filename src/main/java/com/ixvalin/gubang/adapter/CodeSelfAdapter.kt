/*
 * Binds each stock in the list to a row with its name, code, price and change percentage. The row
 * is green for a fall, red for a rise and grey when flat. Long-pressing a row sets showPop on that
 * bean alone and rebinds, which reveals its pop panel with delete and pin actions; a tap opens the
 * stock's detail screen. The delete, pin and unpin buttons need a non-empty session id, otherwise
 * they open sign-in, and each sends the stock code to the server. On success the adapter leaves
 * its own data unchanged and posts a refresh event on EventBus, so the list reloads only if a
 * subscriber acts on that event.
 */
package com.ixvalin.gubang.adapter

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.bean.CodeSelfBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.ixvalin.gubang.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class CodeSelfAdapter : BaseQuickAdapter<CodeSelfBean, BaseViewHolder>(R.layout.item_code_self) {
    /**
     * Every visible state (pin label, hint, colours, pop panel) is set in both directions on each
     * bind, because recycled views would otherwise keep another row's state.
     */
    override fun convert(helper: BaseViewHolder?, item: CodeSelfBean?) {
        val codeName = helper?.getView<TextView>(R.id.tv_code_name)
        val codeText = helper?.getView<TextView>(R.id.tv_code)
        val price = helper?.getView<TextView>(R.id.tv_price)
        val update = helper?.getView<TextView>(R.id.tv_update)
        val imgUpdate = helper?.getView<ImageView>(R.id.img_update)

        val hint = helper?.getView<TextView>(R.id.tv_hint)

        val popLayout = helper?.getView<LinearLayout>(R.id.ll_pop)
        val contentLayout = helper?.getView<LinearLayout>(R.id.ll_content)
        val delete = helper?.getView<TextView>(R.id.tv_delete)
        val top = helper?.getView<TextView>(R.id.tv_top)

        // A stick value of 1 gives the unpin label; any other value, or a null item, gives the pin
        // label.
        if (item?.stick == 1) {
            top?.text = "取消置顶"
        } else {
            top?.text = "置顶"
        }
        codeName?.text = item?.stockName
        codeText?.text = item?.stockGid

        // The hint appears only on the holder whose adapter position equals data.size, e.g.
        // position 5 when the list holds 5 beans.
        if (helper?.adapterPosition == data.size) {
            hint?.visibility = View.VISIBLE
        } else {
            hint?.visibility = View.GONE
        }
        price?.text = StringUtils.getDouble2Point(item?.nowPri)

        // Only the exact string "0.00" counts as unchanged: the percent text is hidden, the image
        // is shown and the price turns grey. "0", "0.0" or null fall through to the coloured
        // branch.
        if (item?.increPer != null && item.increPer == "0.00") {
            update?.visibility = View.GONE
            imgUpdate?.visibility = View.VISIBLE
            price?.setTextColor(ContextCompat.getColor(mContext, R.color.c_A1A1A1))
        } else {
            update?.visibility = View.VISIBLE
            imgUpdate?.visibility = View.GONE
            // A minus sign anywhere marks a fall. Anything else, including a null increPer
            // (contains then yields null, not true), is treated as a rise and gets a "+" prefix.
            if (item?.increPer?.contains("-") == true) {
                update?.setTextColor(ContextCompat.getColor(mContext, R.color.c_04BB52))
                price?.setTextColor(ContextCompat.getColor(mContext, R.color.c_04BB52))
                update?.text = StringUtils.getDouble2Point(item.increPer) + "%"
            } else {
                update?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
                price?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
                update?.text = "+" + StringUtils.getDouble2Point(item?.increPer) + "%"
            }
        }
        if (item?.showPop == true) {
            popLayout?.visibility = View.VISIBLE
        } else {
            popLayout?.visibility = View.GONE
        }
        // Long-press, delete and pin handlers are attached only to holders away from adapter
        // positions 0 and data.size + 1.
        if (helper?.adapterPosition != 0 && helper?.adapterPosition != data.size + 1) {
            // Clears showPop on every bean before setting it on this one, so at most one pop panel
            // is open at a time.
            contentLayout?.setOnLongClickListener {
                for (bean in data) {
                    bean.showPop = false
                }
                item?.showPop = true
                // The panel actually appears through this full rebind, since each bind reads
                // showPop to set the panel's visibility.
                notifyDataSetChanged()
                val msg = MessageEvent()
                msg.what = msg.WHAT_SHOW_POP
                EventBus.getDefault().post(msg)
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                true
            }
            delete?.setOnClickListener {
                // An empty session id means the user must sign in first, and no request is sent.
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(mContext, Bundle())
                } else {
                    // A null stock code is sent as an empty string.
                    questDeleteData(item?.stockCode ?: "", helper?.adapterPosition!!)

                }

            }
            top?.setOnClickListener {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(mContext, Bundle())
                } else {
                    // The request is chosen from the stick value bound at this moment, so the
                    // label and the next action change only after the list is rebound with fresh
                    // data.
                    if (item?.stick != 1) {
                        questStickTop(item?.stockCode ?: "", helper?.adapterPosition!!)
                    } else {
                        questCancelStickTop(item?.stockCode ?: "", helper?.adapterPosition!!)
                    }
                }
            }
        }

        contentLayout?.setOnClickListener {
            Log.i("self", helper?.adapterPosition!!.toString())
            for (bean in data) {
                bean.showPop = false
            }
            notifyDataSetChanged()
        }

        // 此监听替换上面的点击监听
        contentLayout?.setOnClickListener {
            // A missing stock code falls back to "0".
            CodeDetailActivity.start(mContext, item?.stockCode ?: "0")
        }
    }

    /**
     * Serializes a RequestBody holding only the stock code and sends it to the delete endpoint,
     * passing the result through RxRequest.handleResult before the subscriber sees it.
     */
    private fun questDeleteData(mStockCode: String, position: Int) {
        val requestBody = RequestBody()
        requestBody.stockCode = mStockCode
        val body = GsonUtils.getQuestBody(requestBody)

        NetQuestUtils.instance.api.stockDelete(body)
                .compose(RxRequest.handleResult<Any>())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    // Removal is reflected only through the WHAT_REFRESH_SELF event; the bean
                    // stays in this adapter's data until someone reloads it.
                    override fun onSuccess(t: Any?) {
                        val msg = MessageEvent()
                        msg.what = msg.WHAT_REFRESH_SELF
                        EventBus.getDefault().post(msg)
                        ToastUtils.showShort(mContext, "已移除“自选”")
                    }

                    // Failure and error are left entirely to Rx2CommonsSubscriber, so no refresh
                    // event is posted and the row stays as it was.
                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Builds the same request body as the delete call but sends it to setStickTop. Success posts
     * the same refresh event and a toast.
     */
    private fun questStickTop(mStockCode: String, position: Int) {
        val requestBody = RequestBody()
        requestBody.stockCode = mStockCode
        val body = GsonUtils.getQuestBody(requestBody)

        NetQuestUtils.instance.api.setStickTop(body)
                .compose(RxRequest.handleResult<Any>())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val msg = MessageEvent()
                        msg.what = msg.WHAT_REFRESH_SELF
                        EventBus.getDefault().post(msg)
                        ToastUtils.showShort(mContext, "置顶成功”")
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    /**
     * Mirrors questStickTop against setNotStick, so the pin state changes on screen only once the
     * refresh event's handler reloads the list.
     */
    private fun questCancelStickTop(mStockCode: String, position: Int) {
        val requestBody = RequestBody()
        requestBody.stockCode = mStockCode
        val body = GsonUtils.getQuestBody(requestBody)

        NetQuestUtils.instance.api.setNotStick(body)
                .compose(RxRequest.handleResult<Any>())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        val msg = MessageEvent()
                        msg.what = msg.WHAT_REFRESH_SELF
                        EventBus.getDefault().post(msg)
                        ToastUtils.showShort(mContext, "置顶已取消”")
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }
}
