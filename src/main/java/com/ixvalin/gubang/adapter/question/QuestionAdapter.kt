/*
 * Binds QuestionBean rows into the item_question_layout views and sends row clicks to an optional
 * listener. Each bind sets the detail text, with a colored marker in front when answersSum is
 * above zero. It then fills in the time, the comment and read counts, the stock label names and
 * codes, and the classify name. Two values set on the adapter apply to every row: enableSwipe and
 * the search text. A change to either only shows on rows bound after it, so the list must be
 * refreshed for it to take effect.
 */
package com.ixvalin.gubang.adapter.question

import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.mine.QuestionBean
import com.daimajia.swipe.SwipeLayout

/**
 * enableSwipe is read on every bind and goes straight to the row's SwipeLayout, so reassigning it
 * affects rows bound afterwards.
 */
class QuestionAdapter(var enableSwipe: Boolean) : BaseQuickAdapter<QuestionBean, BaseViewHolder>(R.layout.item_question_layout) {

    /**
     * While this is null, the safe calls in the click handlers make every row click do nothing.
     */
    var mItemClickListener: MyItemClickListener? = null

    fun setMyItemClickListener(myItemClickListener: MyItemClickListener) {
        this.mItemClickListener = myItemClickListener
    }

    /**
     * Called by BaseQuickAdapter for each visible row; helper and item arrive nullable, so every
     * view lookup and field read goes through safe calls.
     */
    override fun convert(helper: BaseViewHolder?, item: QuestionBean?) {
        val swipeLayout = helper?.getView<SwipeLayout>(com.ixvalin.comlibrary.R.id.swipeLayout)
        val itemContent = helper?.getView<RelativeLayout>(R.id.item_content)
        val delView = helper?.getView<RelativeLayout>(R.id.delView)
        val tvName = helper?.getView<TextView>(R.id.tv_name)      //  name && content
        val tvTime = helper?.getView<TextView>(R.id.tv_time)
        val tvBankCode = helper?.getView<TextView>(R.id.tv_bank_code)
        val tvCommentNum = helper?.getView<TextView>(R.id.tv_comment_num)
        val tvReadNum = helper?.getView<TextView>(R.id.tv_read_num)
        val tvType = helper?.getView<TextView>(R.id.tv_type)
        val answersSum = item?.answersSum
        if (answersSum!! > 0) {
            tvName?.text = Html.fromHtml("<font color='#E90708'>[已解答] </font>" + "<font color='#2D2D2D'>${item?.detail} </font>")
        } else {
            tvName?.text = item?.detail
        }
        // This runs after the marker step, so a non-empty search text replaces the marked-up text
        // with plain detail text carrying only the highlight.
        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(item?.detail)) {
            tvName?.text = dealTvColor(item?.detail!!, searchText!!)
        }
        tvTime?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        tvCommentNum?.text = "评论 ${item?.commentSum}"
        tvReadNum?.text = "阅读 ${item?.readingSum}"
        tvBankCode?.text = "${item?.stockLabelNameArr} ${item?.stockLabelCodeArr}"
        tvType?.text = item?.classifyName
        swipeLayout?.isSwipeEnabled = enableSwipe
        // The position is read when the click happens, not captured at bind time, so it follows
        // inserts and removals made since the row was bound.
        delView?.setOnClickListener { mItemClickListener?.itemDeleteClick(helper?.adapterPosition!!) }
        itemContent?.setOnClickListener { mItemClickListener?.itemContentClick(helper?.adapterPosition!!) }
        tvBankCode?.setOnClickListener { mItemClickListener?.bankCodeClick(helper?.adapterPosition!!) }
    }

    /**
     * While this is null or empty, convert skips highlighting and shows the normal detail text.
     */
    private var searchText: String? = null
    fun setSearchText(searchText: String) {
        this.searchText = searchText
    }

    /**
     * 处理搜索高亮
     */
    private fun dealTvColor(vocabulary: String, searchText: String): SpannableStringBuilder {
        // Matching ignores case because both strings are uppercased, and only the first match is
        // colored. For example, vocabulary "Apple pie" with search " app " trims to "app" of
        // length 3, "APPLE PIE".indexOf("APP") is 0, and characters 0 to 3 turn red. The span is
        // set on the original-case text, so the displayed casing is unchanged.
        val spannableStringBuilder = SpannableStringBuilder(vocabulary)
        // The length comes from the trimmed text so it matches the trimmed string used for
        // indexOf; surrounding spaces do not widen the span.
        val redSize = searchText.trim().length
        val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
        val vocabularyStr = vocabulary.toUpperCase()
        val searchStr = searchText.trim().toUpperCase()
        //得到关键词的开始位置
        val start = vocabularyStr.indexOf(searchStr)
        //判断文本里面含不含关键词
        if (start != -1) {
            //使关键词变成红色
            spannableStringBuilder.setSpan(redSpan, start, start + redSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStringBuilder
    }

    /**
     * Every callback receives the adapter position of the clicked row.
     */
    interface MyItemClickListener {
        fun itemContentClick(position: Int)
        fun itemDeleteClick(position: Int)
        fun bankCodeClick(position: Int)
    }
}
