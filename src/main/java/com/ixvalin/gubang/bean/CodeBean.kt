/*
 * Groups the index, quote and picture beans for one stock; each part stays null until set.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

/**
 * description :股票信息
 */

class CodeBean : Serializable {
    var dapandata: DapanBean? = null
    var data: DataBean? = null
    var gopicture: PicCodeBean? = null
}
