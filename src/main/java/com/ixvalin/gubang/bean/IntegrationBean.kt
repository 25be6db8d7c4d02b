/*
 * Gathers a points summary: the current and next level, the full level list, the points rules and
 * two point counts.
 */
package com.ixvalin.gubang.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 积分对象
 */
class IntegrationBean : Serializable {


    var nextLevel: LevelBean? = null
    var nowLevel: LevelBean? = null
    /**
     * Both lists default to null rather than empty, so callers must null-check them before use.
     */
    var levelList: ArrayList<LevelBean>? = null
    var pointsSettingList: ArrayList<PointsSettingBean>? = null
    var pointsDValue: Int? = 0
    var points: Int? = 0

}
