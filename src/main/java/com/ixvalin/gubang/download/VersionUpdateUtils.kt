/*
 * Checks with the server whether the installed app must be updated and, if so, shows an update
 * dialog. The app version name and system version are packed into a request body, sent through the
 * shared network API, and unwrapped by `RxRequest.handleResult()`. The subscriber then builds and
 * shows the dialog with the passed-in fragment manager.
 */
package com.ixvalin.gubang.download

import android.content.Context
import android.support.v4.app.FragmentManager
import com.ixvalin.comlibrary.utils.ApkUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.VersionInfoBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest

class VersionUpdateUtils {

    /**
     * Returns immediately; any dialog appears later, when the asynchronous response arrives.
     */
    fun latestVersionIndex(context: Context,fragmentManager: FragmentManager,type:String = "") {
        val requestBody = RequestBody()
        requestBody.appVersion = ApkUtils.getVersionName(context)
        requestBody.systemVersion = ApkUtils.getSystemVersion()

        NetQuestUtils.getInstance().api.isMustUpdate(GsonUtils.getQuestBody(requestBody))
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<VersionInfoBean>() {
                override fun onSuccess(versionInfoBean: VersionInfoBean?) {
                    // Only show the update dialog when the server reports a newer version
                    if (versionInfoBean?.mustUpdate == true) {
                        // A missing version code displays as "1.0.0" and missing remarks as empty
                        // text. A null download URL or force flag makes `!!` throw.
                        VersionUpdateDialogFragment.newInstance(
                            versionInfoBean.downloadUrl!!,
                            versionInfoBean.isForceUpdate!!,
                            versionInfoBean.outterversionCode ?: "1.0.0",
                            versionInfoBean.remarks ?: ""
                        ).show(fragmentManager,"111")
                    }
                }
            })
    }

    companion object {
        /**
         * Each call returns a fresh instance; the class holds no state.
         */
        fun newInstance(): VersionUpdateUtils {
            return VersionUpdateUtils()
        }
    }

}
