/*
 * Binds system notices, showing each item's title, its detail text and its creation time.
 */
package com.ixvalin.gubang.adapter.mine

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.mine.SystemMsgBean

class SystemMsgAdapter: BaseQuickAdapter<SystemMsgBean, BaseViewHolder>(R.layout.item_system_msg) {

    override fun convert(helper: BaseViewHolder?, item: SystemMsgBean?) {

        helper?.getView<RoundImageView>(R.id.img_head)

        val name = helper?.getView<TextView>(R.id.tv_name)

        val time = helper?.getView<TextView>(R.id.tv_time)

        val content = helper?.getView<TextView>(R.id.tv_pinglunneirong)

        name?.text = item?.title

        // createTime is read with the pattern "yyyy-MM-dd HH:mm:ss" and handed to
        // DateUtils.getDateLastNowString for display, so the value is expected in that form.
        time?.text = DateUtils.getDateLastNowString(item?.createTime,"yyyy-MM-dd HH:mm:ss")

        content?.text = item?.detail
    }

}
