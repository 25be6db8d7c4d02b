/*
 * Generic page wrapper: records of type T plus paging counters.
 */
package com.ixvalin.gubang.bean.home

import java.io.Serializable

class ResponseBase<T> : Serializable {

    var records: T? = null

    var total: String? = "0"

    var size: Int? = 0

    var current: Int? = 0

    var pages: String? = "0"

}
