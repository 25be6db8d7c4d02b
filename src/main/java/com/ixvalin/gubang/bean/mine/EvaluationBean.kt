/*
 * Carries an evaluation status and the last evaluation time as nullable strings.
 */
package com.ixvalin.gubang.bean.mine

import java.io.Serializable

/**
 * 测评
 */
class EvaluationBean : Serializable {
    var tqStatus: String? = ""
    var lastTqTime: String? = ""
}
