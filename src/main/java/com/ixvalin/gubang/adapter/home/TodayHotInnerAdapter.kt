/*
 * Binds NewHotBean items to a card with a date header, a cover image, a title, an article count
 * and a latest-article line. The header shows on the first item. On later items it shows only when
 * the item's day differs from the day of the item just before it in the adapter's data list. This
 * groups consecutive same-day items under a single header.
 */
package com.ixvalin.gubang.adapter.home

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.home.NewHotBean

class TodayHotInnerAdapter : BaseQuickAdapter<NewHotBean, BaseViewHolder>(R.layout.item_today_hot_layout) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: NewHotBean?) {
        val titleDate = helper?.getView<TextView>(R.id.tv_title_date)
        val head = helper?.getView<RoundImageView>(R.id.iv_head)
        val userName = helper?.getView<TextView>(R.id.tv_user_name)
        val readNum = helper?.getView<TextView>(R.id.tv_read_num)
        val detail = helper?.getView<TextView>(R.id.tv_detail)

        // createTime is parsed with the pattern "yyyy-MM-dd HH:mm:ss", reformatted as
        // year-month-day, and then followed by the weekday text that DateUtils.dayOfWeekString
        // builds from the same timestamp.
        titleDate?.text =
            "${DateUtils.getDateString(DateUtils.getLongMillis(item?.createTime, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日")} ${
                DateUtils.dayOfWeekString(
                    DateUtils.str2Calendar(
                        item?.createTime,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
            }"

        //是否需要显示日期
        if (helper?.adapterPosition == 0)
            titleDate?.visibility = View.VISIBLE
        else if (helper?.adapterPosition == data.size - 1) {
            val currentDate =
                DateUtils.getDateString(DateUtils.getLongMillis(item?.createTime, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日")
            val lastDate = DateUtils.getDateString(
                DateUtils.getLongMillis(
                    data[helper.adapterPosition - 1]?.createTime,
                    "yyyy-MM-dd HH:mm:ss"
                ), "yyyy年MM月dd日"
            )
            if (currentDate == lastDate)
                titleDate?.visibility = View.GONE
            else
                titleDate?.visibility = View.VISIBLE
        } else {
            val currentDate =
                DateUtils.getDateString(DateUtils.getLongMillis(item?.createTime, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日")
            val lastDate = DateUtils.getDateString(
                DateUtils.getLongMillis(
                    data[helper?.adapterPosition!! - 1]?.createTime,
                    "yyyy-MM-dd HH:mm:ss"
                ), "yyyy年MM月dd日"
            )
            if (currentDate == lastDate)
                titleDate?.visibility = View.GONE
            else
                titleDate?.visibility = View.VISIBLE
        }
        // The same head icon drawable is passed for both trailing image arguments. A missing or
        // failing cover therefore shows that icon.
        GlideUtils.loadPlaceImage(
            mContext,
            item?.cover,
            head,
            ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple),
            ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple)
        )
        userName?.text = item?.title
        // articleSum is followed by the "篇文章" suffix. A null item or count prints as the text
        // "null".
        readNum?.text = "${item?.articleSum}篇文章"
        //设置详情内容
        if (!TextUtils.isEmpty(item?.windArticle?.title)) {
            // Without a latest-article title, the detail text is cleared on this bind.
            if (detail != null) {
                detail!!.text = StringUtils.setHtmlText(
                    "#E90708",
                    "",
                    "最新文章：",
                    item?.windArticle?.title,
                    false
                )
            }
        } else {
            // The text is cleared explicitly so a recycled view does not keep the previous item's
            // latest-article line.
            detail?.text = ""
        }
    }
}
