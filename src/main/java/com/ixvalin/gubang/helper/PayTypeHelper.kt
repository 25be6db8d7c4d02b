/*
 * Builds a new two-entry payment method list, types 1 and 2, with exactly one entry pre-selected.
 */
package com.ixvalin.gubang.helper

import com.ixvalin.gubang.bean.mine.PayTypeBean

class PayTypeHelper {
    companion object {
        /**
         * 支付方式列表 类型1和2，默认选中1
         */
        fun setPayTypeList(): ArrayList<PayTypeBean> {
            var typeList = ArrayList<PayTypeBean>()
            for (i in 1..2) {
                var payTypeBean = PayTypeBean()
                payTypeBean.type = i
                // Only type 1 starts selected, which gives a single-choice picker its default.
                if (i == 1) {
                    payTypeBean.selected = true
                } else {
                    payTypeBean.selected = false
                }
                typeList.add(payTypeBean)
            }
            return typeList
        }

    }
}
