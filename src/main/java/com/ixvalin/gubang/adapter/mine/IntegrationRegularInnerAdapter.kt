/*
 * Fills each row of the points-rules list with one PointsSettingBean's content text. Nothing else
 * in the row is bound, and no click handling is set up here.
 */
package com.ixvalin.gubang.adapter.mine

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.PointsSettingBean

class IntegrationRegularInnerAdapter : BaseQuickAdapter<PointsSettingBean, BaseViewHolder>(R.layout.item_get_integration) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: PointsSettingBean?) {
        val name = helper?.getView<TextView>(R.id.tv_name)
        name?.text = item?.content
    }

}
