/*
 * Holds a subject type and a subject id, both kept as strings.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable

class NotifyExtrasBean : Serializable{

    var subjectType: String? = ""
    var subjectId: String? = ""

}
