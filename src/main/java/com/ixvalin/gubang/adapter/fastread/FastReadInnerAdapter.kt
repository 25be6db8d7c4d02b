/*
 * Binds each news item into a timeline row: a date header, top and bottom axis lines, a time, the
 * text, an optional image grid and a share button. convert works out the header and line
 * visibility by comparing the item's calendar day with its neighbours in the adapter's data list.
 * If search text was set, the first match in the text is coloured. Share taps go to the listener
 * set through setOnShareClickListener.
 */
package com.ixvalin.gubang.adapter.fastread

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils.dayOfWeekString
import com.ixvalin.comlibrary.utils.DateUtils.getDateString
import com.ixvalin.comlibrary.utils.DateUtils.getLongMillis
import com.ixvalin.comlibrary.utils.DateUtils.str2Calendar
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.PicGridAdapter
import com.ixvalin.gubang.bean.fast.FastReadBean

import java.util.ArrayList

/**
 * The activity is handed to every PicGridAdapter this adapter creates for the image rows.
 */
class FastReadInnerAdapter(var activity: Activity) :
    BaseQuickAdapter<FastReadBean, BaseViewHolder>(R.layout.item_fast_read_inner_layout) {

    /**
     * Stays null until setSearchText is called, and while it is null no highlighting happens.
     */
    private var searchText: String? = null
    private var mShareClickListener: OnShareClickListener? = null

    fun setOnShareClickListener(shareClickListener: OnShareClickListener) {
        mShareClickListener = shareClickListener
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: FastReadBean?) {
        val titleDate = helper?.getView<TextView>(R.id.tv_date)
        val topLine = helper?.getView<View>(R.id.v_top_line)
        val bottomLine = helper?.getView<View>(R.id.v_bottom_practice_line)
        val cutOffLine = helper?.getView<View>(R.id.v_cut_off_line)
        val point = helper?.getView<View>(R.id.v_point)
        val time = helper?.getView<TextView>(R.id.tv_time)
        val content = helper?.getView<TextView>(R.id.tv_content)
        val share = helper?.getView<TextView>(R.id.tv_share)
        val rv = helper?.getView<RecyclerView>(R.id.img_detail)

        // Every row gets the header text: createTimeStr is parsed as "yyyy-MM-dd HH:mm:ss" and
        // shown as the day plus its weekday. Whether the header shows is decided below.
        titleDate?.let {
            it.text =
                "${getDateString(getLongMillis(item?.createTimeStr, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日")} ${dayOfWeekString(str2Calendar(item?.createTimeStr, "yyyy-MM-dd HH:mm:ss"))}"
        }

        // Position 0 is matched before data.size - 1, so a list with a single item takes the first
        // branch. Example with days A, A, B: row 0 shows the header and its bottom line. Row 1
        // hides the header, shows its top line and hides its bottom line because B differs. Row 2
        // shows its header and top line.
        when (helper?.adapterPosition) {
            0 -> {
                //第一次位置必然需要显示日期
                titleDate?.visibility = View.VISIBLE
                //第一次位置顶部没有轴线（或者说全隐身）
                topLine?.visibility = View.INVISIBLE
                //第一次位置 此时分为两种情况
                // 1、第一次也是最后一次
                // 2、第一次不是最后一次
                if (data.size == 1) {
                    //数据数量为1，最后的轴线不需要
                    bottomLine?.visibility = View.INVISIBLE
                    cutOffLine?.visibility = View.INVISIBLE
                } else {
                    //数据数量>1，最后的轴线需要显示
                    bottomLine?.visibility = View.VISIBLE
                    cutOffLine?.visibility = View.VISIBLE
                }
            }
            (data.size - 1) -> {
                //第二种情况 当前为列表最后一次
                //上一次和当前的比较 如果是一样的 则不显示日期 否则显示
                val currentDate = getDateString(
                    getLongMillis(
                        item?.createTimeStr,
                        "yyyy-MM-dd HH:mm:ss"
                    ), "yyyy年MM月dd日"
                )

                // The previous item exists here because position 0 was caught by the first branch.
                val lastDate = getDateString(
                    getLongMillis(
                        data[helper!!.adapterPosition - 1]?.createTimeStr,
                        "yyyy-MM-dd HH:mm:ss"
                    ), "yyyy年MM月dd日"
                )

                if (currentDate == lastDate) {
                    //相同
                    titleDate?.visibility = View.GONE
                } else {
                    titleDate?.visibility = View.VISIBLE
                }

                //最后一次位置中需要显示顶部轴线
                topLine?.visibility = View.VISIBLE
                //肯定不显示底部轴线
                bottomLine?.visibility = View.INVISIBLE
                cutOffLine?.visibility = View.INVISIBLE
            }
            else -> {
                //其他为中间情况
                //  与上一条比较：决定日期和顶部轴线
                //  与下一条比较：决定底部轴线
                val currentDate = getDateString(
                    getLongMillis(
                        item?.createTimeStr,
                        "yyyy-MM-dd HH:mm:ss"
                    ), "yyyy年MM月dd日"
                )

                val lastDate = getDateString(
                    getLongMillis(
                        data[helper!!.adapterPosition - 1]?.createTimeStr,
                        "yyyy-MM-dd HH:mm:ss"
                    ), "yyyy年MM月dd日"
                )

                // Index + 1 exists because the last position was caught by the branch above.
                val nextDate = getDateString(
                    getLongMillis(
                        data[helper.adapterPosition + 1]?.createTimeStr,
                        "yyyy-MM-dd HH:mm:ss"
                    ), "yyyy年MM月dd日"
                )
                if (currentDate == lastDate) {
                    //相同
                    titleDate?.visibility = View.GONE
                    //顶部轴线显示
                    topLine?.visibility = View.VISIBLE
                } else {
                    titleDate?.visibility = View.VISIBLE
                    //顶部轴线隐藏
                    topLine?.visibility = View.INVISIBLE
                }

                //顶部显示控制完成下面处理底部
                if (currentDate == nextDate) {
                    //相同，底部轴线显示
                    bottomLine?.visibility = View.VISIBLE
                    cutOffLine?.visibility = View.VISIBLE
                } else {
                    //底部轴线隐藏
                    bottomLine?.visibility = View.INVISIBLE
                    cutOffLine?.visibility = View.INVISIBLE
                }
            }
        }

        // Only the hour and minute are shown, since the day is in the header.
        time?.text = getDateString(
            getLongMillis(
                item?.createTimeStr,
                "yyyy-MM-dd HH:mm:ss"
            ), "HH:mm"
        )

        content?.text = "${item?.nickName}: ${item?.content}"

        // The highlighted text replaces the plain text only when the search text, the nickname and
        // the content are all non-empty. Otherwise the text from the line above stays.
        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(item?.nickName) && !TextUtils.isEmpty(
                item?.content
            )
        ) {
            content?.let {
                it.text = dealTvColor(
                    "${item?.nickName}: ${item?.content}",
                    searchText!!
                )
            }
        }

        // Type 2 items get the highlight colour and an enabled point. Both branches set every
        // colour because recycled holders keep the previous row's state.
        if (item?.quickNewsType == 2) {
            content?.setTextColor(ContextCompat.getColor(mContext, R.color.login_btn_color))
            time?.setTextColor(ContextCompat.getColor(mContext, R.color.login_btn_color))
            point?.isEnabled = true
        } else {
            content?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2D2D2D))
            time?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2D2D2D))
            point?.isEnabled = false
        }

        if (!ListUtils.isEmpty(item?.quickNewsImgList)) {
            rv?.visibility = View.VISIBLE
            // A recycled row reuses the grid adapter it already has instead of building a new one.
            val mAdapter =
                if (rv?.adapter == null) PicGridAdapter(activity) else rv.adapter as PicGridAdapter

            // The layout manager is replaced with a new three-column grid on every bind.
            rv?.layoutManager = GridLayoutManager(mContext, 3)

            rv?.adapter = mAdapter

            val picList = ArrayList<String>()
            // Collects the image sources for setDataList and copies the item's zlSubscribeType
            // onto each image bean before they go to the grid. A null imgSrc throws here.
            item?.quickNewsImgList?.forEach { pic ->
                picList.add(pic.imgSrc!!)
                pic.zlSubscribeType = item.zlSubscribeType
            }
            mAdapter?.setNewData(item?.quickNewsImgList!!)
            mAdapter?.setDataList(picList)
        } else {
            rv?.visibility = View.GONE
        }

        share?.setOnClickListener {
            // The position is read when the tap happens, not when the row was bound, so it follows
            // any later moves of the row.
            mShareClickListener?.onShareClick(helper!!.adapterPosition)
        }
    }

    /**
     * Nothing is refreshed here, so only rows bound after this call show the new highlight.
     */
    fun setSearchText(searchText: String) {
        this.searchText = searchText
    }

    /**
     * Finds only the first match, ignoring case, and colours it. Example: vocabulary "Tom: hello
     * World" with searchText " world " gives redSize 5 and key "WORLD". The key is found at index
     * 11 of "TOM: HELLO WORLD", so characters 11 to 16 are coloured. If the key is not found, the
     * text comes back with no span.
     */
    private fun dealTvColor(vocabulary: String, searchText: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder(vocabulary)
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        var redSize = searchText.trim().length
        val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
        //需要全部转为大写，否则会出现内容的大小写跟搜索的大小写不一致，而导致搜索的关键字无法变色！
        val argStr = vocabulary.toUpperCase()
        val keyStr = searchText.trim().toUpperCase()
        val startIndex = argStr.indexOf(keyStr)
        if (startIndex != -1) {
            builder.setSpan(redSpan, startIndex, startIndex + redSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Callers implement this to learn which row's share button was tapped.
     */
    interface OnShareClickListener {
        fun onShareClick(position: Int)
    }
}
