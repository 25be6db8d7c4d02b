/*
 * Serializable payment outcome: a nullable success flag and points, defaulting to false and 0.
 */
package com.ixvalin.gubang.bean.order

import java.io.Serializable

class OrderResultBean : Serializable {
    var paySuccess: Boolean? = false        //支付是否成功
    var thisTimePoints: Int? = 0            //本次分值
}
