package com.ixvalin.gubang.bean.mine

import com.ixvalin.gubang.bean.home.ResponseBase
import java.io.Serializable

/**
 * Pairs the current yanDou balance with a ResponseBase page of MyBeansBean records.
 */
class YandouDetailBean : Serializable {
    var yanDou: Int? = 0
    var yanDouPage: ResponseBase<ArrayList<MyBeansBean>>? = null
}
