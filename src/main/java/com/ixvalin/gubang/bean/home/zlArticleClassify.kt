/*
 * Serializable bean for one article category with its name, id, sort, status and creation time.
 */
package com.ixvalin.gubang.bean.home

import java.io.Serializable

class zlArticleClassify : Serializable {


    /**
     * name : 风格独白
     * id : 1
     * sort : 1
     * status : 1
     */
    var createTime: String? = ""
    var name: String? = ""
    var id: Int? = 0
    /**
     * Sort and status are held as strings, unlike the integer id.
     */
    var sort: String? = ""
    var status: String? = ""

}
