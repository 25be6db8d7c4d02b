/*
 * Serializable record for one stock entry; prices, percent change and market value are kept as
 * strings, so callers parse them before doing arithmetic.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class CodeSelfBean : Serializable {
    var createTime: String? = ""
    var follow: Int? = 0
    var stick: Int? = 0
    var id: Int? = 0
    var increPer: String? = ""
    var marketValue: String? = ""
    var nowPri: String? = ""
    var stockCode: String? = ""
    var stockGid: String? = ""
    var stockName: String? = ""
    var updateTime: String? = ""
    /**
     * The only Boolean here; it defaults to false.
     */
    var showPop: Boolean? =false

}
