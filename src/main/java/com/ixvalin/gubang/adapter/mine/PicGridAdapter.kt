/*
 * Binds picture items into a grid. Each item's imgSrc is loaded into a rounded image with white
 * placeholder colors, and tapping an image opens PicNewActivity. The list of image strings passed
 * to the viewer comes from setDataList rather than from the adapter's own items, so the caller
 * must supply it before any image is tapped.
 */
package com.ixvalin.gubang.adapter.mine

import android.app.Activity
import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.PicNewActivity
import com.ixvalin.gubang.bean.mine.PicDetailBean

class PicGridAdapter(activity: Activity) : BaseQuickAdapter<PicDetailBean, BaseViewHolder>(R.layout.item_pic_layout) {

    var activity = activity
    private var mDataList: ArrayList<String>? = null

    fun setDataList(dataList: ArrayList<String>) {
        this.mDataList = dataList
    }

    override fun convert(helper: BaseViewHolder?, item: PicDetailBean?) {

        val img = helper?.getView<RoundImageView>(R.id.img_group)

        GlideUtils.loadPlaceImage(
            mContext,
            item?.imgSrc,
            img,
            ContextCompat.getColor(mContext, R.color.white),
            ContextCompat.getColor(mContext, R.color.white)
        )

        if (img != null) {
            img.setOnClickListener {
                // The tapped row's adapterPosition is the start index into mDataList, so the two
                // lists must line up item for item; a null helper falls back to index 0.
                PicNewActivity.open(activity, mDataList as ArrayList<String>, helper?.adapterPosition ?: 0, img)
            }
        }
    }
}
