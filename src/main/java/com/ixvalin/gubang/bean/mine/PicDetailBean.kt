package com.ixvalin.gubang.bean.mine

import java.io.Serializable

/**
 * Describes one image linked to a zl entry and a trends item, stored as imgSrc and imgNameOss
 * strings.
 */
class PicDetailBean : Serializable {
    var id: Int? = 0
    var createTime: String? = ""
    var zlId: Int? = 0
    var zlTrendsId: Int? = 0
    var zlSubscribeType: Int? = 0
    var openRecommend: Int? = 0
    var imgSrc: String? = ""
    var imgNameOss: String? = ""
}
