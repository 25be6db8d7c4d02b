/*
 * Binds stock rows (name and gid) into a list, highlights the current search text in them, and
 * shows a button that adds the stock to or removes it from the user's self-selected list. With no
 * stored session id the button opens sign-in. Otherwise it sends an add or delete request keyed by
 * stockCode. On success, the callback updates the item's follow flag at the clicked position,
 * redraws that row and posts a refresh MessageEvent through EventBus. Tapping the row body opens
 * the stock detail screen.
 */
package com.ixvalin.gubang.adapter

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.GsonUtils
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

class AddCodeSelfAdapter : BaseQuickAdapter<CodeSelfBean, BaseViewHolder>(R.layout.item_add_code_self) {
    /**
     * Null or empty turns off highlighting in convert. A new value only affects rows bound after
     * it is set, so existing rows must be rebound to show it.
     */
    private var searchText: String? = null
    var mOnSelectClickListener: SelectClickListener? = null

    fun setOnSelectListener(mOnSelectClickListener: SelectClickListener?) {
        this.mOnSelectClickListener = mOnSelectClickListener
    }

    fun setSearchText(searchText: String): Unit {
        this.searchText = searchText
    }

    /**
     * Plain text is set first and replaced by a span only when search text exists, so a recycled
     * holder never keeps highlighting from an earlier search.
     */
    override fun convert(helper: BaseViewHolder?, item: CodeSelfBean?) {
        val tvName = helper?.getView<TextView>(R.id.tv_name)
        val tvCode = helper?.getView<TextView>(R.id.tv_code)
        val tvConcept = helper?.getView<TextView>(R.id.tv_concept)
        val tvAdd = helper?.getView<TextView>(R.id.tv_add)
        val recyclerConcept = helper?.getView<TextView>(R.id.tv_concept)
        val llContent = helper?.getView<LinearLayout>(R.id.ll_content)
        tvName?.text = item?.stockName
        tvCode?.text = item?.stockGid

        when {
            !TextUtils.isEmpty(searchText) -> {
                if (!TextUtils.isEmpty(item?.stockName) && tvName != null) {
                    // The !! here are backed by the isEmpty checks just above on the same values.
                    tvName.text = dealTvColor(item?.stockName!!, searchText!!)
                }
                if (!TextUtils.isEmpty(item?.stockGid) && tvCode != null) {
                    tvCode.text = dealTvColor(item?.stockGid!!, searchText!!)
                }
            }
        }
        // Only follow == 0 gets the add styling. Any other value, including a null item or null
        // follow, gets the outlined removal styling.
        if (item?.follow == null || item.follow != 0) {
            val drawable = mContext.resources.getDrawable(R.mipmap.icon_delete_self)

            tvAdd?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tvAdd?.text = "删自选"
            tvAdd?.background = ContextCompat.getDrawable(mContext, R.drawable.shape_2_stroke_red_bg)
            tvAdd?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E90708))
        } else {
            val drawable = mContext.resources.getDrawable(R.mipmap.icon_self_add)
            tvAdd?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tvAdd?.text = "加自选"
            tvAdd?.background = ContextCompat.getDrawable(mContext, R.drawable.shape_2_red_bg)
            tvAdd?.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        }
        // The listener is reassigned on every bind so it captures the current item. Because follow
        // is read at click time, a flag changed by a success callback switches the action on the
        // next tap.
        tvAdd?.setOnClickListener {
            when {
                TextUtils.isEmpty(SpUtils.sessionId) -> {
                    SignInActivity.start(mContext!!, Bundle())
                }
                item?.follow != 1 -> {
                    // adapterPosition is read when the click happens, not at bind time. The
                    // callback uses it to find the item to update and the row to redraw.
                    questAddData(item?.stockCode!!, helper?.adapterPosition!!)
                }
                else -> {
                    questDeleteData(item!!.stockCode!!, helper?.adapterPosition!!)
                }
            }
        }

        llContent?.setOnClickListener {
            // Falls back to "0" when the item or its stockCode is null.
            CodeDetailActivity.start(mContext, item?.stockCode ?: "0")
        }
    }


    /**
     * Highlights only the first case-insensitive match; a string with no match is returned
     * unstyled. Example: vocabulary "Ping An" with searchText " an " trims to "an" (length 2).
     * "PING AN".indexOf("AN") is 5, so characters 5 to 7 ("An") are colored.
     */
    private fun dealTvColor(vocabulary: String, searchText: String): SpannableStringBuilder {
        val spanAddMarks = SpannableStringBuilder(vocabulary)
        // Highlight the first case-insensitive match of the trimmed search text
        val textAddMarkLen = searchText.trim { it <= ' ' }.length
        val textAddMarkSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
        val i = vocabulary.toUpperCase().indexOf(searchText.trim { it <= ' ' }.toUpperCase())
        if (i != -1) {
            spanAddMarks.setSpan(textAddMarkSpan, i, i + textAddMarkLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spanAddMarks
    }

    /**
     * Sends the stock code as a JSON body built by GsonUtils, and RxRequest.handleResult is
     * applied before the subscriber receives the result.
     */
    private fun questAddData(mStockCode: String, position: Int) {
        val objectJson = RequestBody()
        objectJson.stockCode = mStockCode
        NetQuestUtils.getInstance()
            .api
            .stockAdd(GsonUtils.getQuestBody(objectJson))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    val data = data
                    if (data != null) {
                        val dataTemp = data[position]
                        if (dataTemp != null) {
                            // Marking the item as followed makes the next bind show removal
                            // styling and the next click send a delete.
                            dataTemp.follow = 1
                        }
                    }

                    notifyItemChanged(position)
                    val msg = MessageEvent()
                    msg.what = msg.WHAT_REFRESH_SELF
                    // WHAT_REFRESH_SELF lets other EventBus subscribers reload the self-selected
                    // list after this change.
                    EventBus.getDefault().post(msg)

                    ToastUtils.showShort(mContext, "已添加至“自选”")

                }

                // Failure and error defer to Rx2CommonsSubscriber, so the follow flag and the row
                // stay as they were.
                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }


    /**
     * Mirrors questAddData against stockDelete. On success it resets follow to 0, so the row
     * returns to add styling and the next click adds again.
     */
    private fun questDeleteData(mStockCode: String, position: Int) {
        val objectJson = RequestBody()
        objectJson.stockCode = mStockCode
        NetQuestUtils.getInstance()
            .api
            .stockDelete(GsonUtils.getQuestBody(objectJson))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<Any>() {
                override fun onSuccess(t: Any?) {
                    val data = data
                    if (data != null) {
                        val dataTemp = data[position]
                        if (dataTemp != null) {
                            dataTemp.follow = 0
                        }
                    }

                    notifyItemChanged(position)

                    val msg = MessageEvent()
                    msg.what = msg.WHAT_REFRESH_SELF
                    EventBus.getDefault().post(msg)

                    ToastUtils.showShort(mContext, "已移除“自选”")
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
