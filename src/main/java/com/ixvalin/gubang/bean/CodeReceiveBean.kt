/*
 * Wraps a nullable list of CodeBean results with a non-null follow value that defaults to 0.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable
import java.util.ArrayList

class CodeReceiveBean: Serializable{
    var result :ArrayList<CodeBean>? = null
    var follow : Int = 0
}
