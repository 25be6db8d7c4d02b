/*
 * Lists bean balance history entries. Each row gets an icon and a signed amount chosen by
 * actionType, plus the action name and time.
 */
package com.ixvalin.gubang.adapter.mine

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.mine.MyBeansBean

class YandouAdapter : BaseQuickAdapter<MyBeansBean, BaseViewHolder>(R.layout.item_integration_history) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: MyBeansBean?) {

        val img = helper?.getView<RoundImageView>(R.id.img_hot_first)
        val typeName = helper?.getView<TextView>(R.id.tv_first_name)
        val time = helper?.getView<TextView>(R.id.tv_first_num)
        val integration = helper?.getView<TextView>(R.id.tv_integration)

        // Type 1 uses the recharge icon and puts "+" before changeYanDou, and type 2 uses the
        // order icon with "-". Other values leave the icon and the amount untouched.
        when(item?.actionType){
            1->{
                img?.setBackgroundResource(R.mipmap.icon_recharge)
                integration?.text = "+"+item?.changeYanDou
            }
            2->{
                img?.setBackgroundResource(R.mipmap.icon_order_zl)
                integration?.text = "-"+item?.changeYanDou
            }
        }

        typeName?.text = item?.actionName

        // The stored timestamp is parsed to milliseconds using its seconds field and then
        // reformatted without seconds, so 10:05:30 is shown as 10:05.
        time?.text = DateUtils.getDateString(DateUtils.getLongMillis(item?.createTime,"yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm")
    }
}
