/*
 * Binds each points-history record to a row. The row shows an icon chosen by actionType, the
 * action text, the time relative to now from createTime (parsed as "yyyy-MM-dd HH:mm:ss"), and the
 * point change with a leading "+". There are no click handlers.
 */
package com.ixvalin.gubang.adapter.mine

import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.HistoryIntegrationBean

class IntegrationAdapter : BaseQuickAdapter<HistoryIntegrationBean, BaseViewHolder>(R.layout.item_integration_history) {

    override fun convert(helper: BaseViewHolder?, item: HistoryIntegrationBean?) {
        val img = helper?.getView<RoundImageView>(R.id.img_hot_first)
        val typeName = helper?.getView<TextView>(R.id.tv_first_name)
        val time = helper?.getView<TextView>(R.id.tv_first_num)
        val integration = helper?.getView<TextView>(R.id.tv_integration)
        // Types 4 and 5 share the share icon. For any other actionType, including null, no image
        // is loaded, so the view keeps what it showed before.
        when (item?.actionType) {
            2 -> GlideUtils.loadImage(mContext, ContextCompat.getDrawable(mContext, R.mipmap.icon_check_in), img)
            3 -> GlideUtils.loadImage(mContext, ContextCompat.getDrawable(mContext, R.mipmap.icon_history_comment), img)
            4, 5 -> GlideUtils.loadImage(mContext, ContextCompat.getDrawable(mContext, R.mipmap.icon_share_logo), img)
            6 -> GlideUtils.loadImage(mContext, ContextCompat.getDrawable(mContext, R.mipmap.icon_history_recharge), img)
        }
        typeName?.text = item?.action
        time?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        // The value is shown as given with "+" in front; for example, 10 becomes "+10".
        integration?.text = "+${item?.changePoints}"
    }

}
