/*
 * Stores the running Application in a static companion field during onCreate and registers the
 * ActivityStackUtils singleton to receive every activity's lifecycle callbacks.
 */
package com.ixvalin.comlibrary.base

import android.app.Application

import com.ixvalin.comlibrary.utils.ActivityStackUtils

open class BaseApplication: Application() {
    companion object{
        private var baseInstance:Application?=null

        fun getBaseInStance(): Application? {
            return baseInstance
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Until this runs, getBaseInStance returns null.
        baseInstance=this

        registerActivityLifecycleCallbacks(ActivityStackUtils.getInstance())

    }
}
