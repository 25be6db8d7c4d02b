/*
 * Reads and writes two private SharedPreferences files, reached through MyApplication.inStance.
 * first_config holds protocol agreement. custom_info holds session id, phone, user id, share info
 * and flags, so clearCustomInfo leaves agreement untouched. Setters use synchronous commit, while
 * clearing uses apply. Getters return defaults for missing keys. The String and Int getters use !!
 * and throw when the application instance is null, while the Boolean getters return null instead.
 */
package com.ixvalin.gubang.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.bean.ShareBean
import com.ixvalin.gubang.config.ConstantsConfig

object SpUtils {
    /**
     * These are the preference file names; renaming them makes values already stored unreachable.
     */
    private var SP_FIRST_CONFIG = "first_config"
    private var SP_CUSTOM_INFO = "custom_info"

    fun getFirstConfig(): SharedPreferences? {
        return MyApplication.inStance?.applicationContext?.getSharedPreferences(SP_FIRST_CONFIG, Context.MODE_PRIVATE)
    }

    fun getCustomInfo(): SharedPreferences? {
        return MyApplication.inStance?.applicationContext?.getSharedPreferences(SP_CUSTOM_INFO, Context.MODE_PRIVATE)
    }

    fun clearCustomInfo() {
        getCustomInfo()?.edit()?.clear()?.apply()
    }

    /**
     * commit writes to disk before returning, so a read right after this call sees the new value.
     */
    @SuppressLint("ApplySharedPref")
    fun setSessionId(value: String) {
        getCustomInfo()?.edit()?.putString(ConstantsConfig.SP_KEY_SESSIONID, value)?.commit()
    }

    /**
     * Re-reads preferences on every access; the JvmName gives Java callers sessionId() next to
     * getSessionId().
     */
    val sessionId: String
        @JvmName("sessionId") get() = getSessionId()

    fun getSessionId(): String {
        return getCustomInfo()?.getString(ConstantsConfig.SP_KEY_SESSIONID, "")!!
    }

    @SuppressLint("ApplySharedPref")
    fun setPhone(value: String) {
        getCustomInfo()?.edit()?.putString(ConstantsConfig.SP_KEY_PHONE, value)?.commit()
    }

    fun getPhone(): String {
        return getCustomInfo()?.getString(ConstantsConfig.SP_KEY_PHONE, "")!!
    }


    @SuppressLint("ApplySharedPref")
    fun setUserId(value: Int) {
        getCustomInfo()?.edit()?.putInt(ConstantsConfig.SP_KEY_USER_ID, value)?.commit()
    }

    val userId: Int
        @JvmName("userId") get() = getUserId()

    /**
     * -1 is returned when no user id has been stored.
     */
    fun getUserId(): Int {
        return getCustomInfo()?.getInt(ConstantsConfig.SP_KEY_USER_ID, -1)!!
    }


    @SuppressLint("ApplySharedPref")
    fun setShareInfo(value: ShareBean) {
        val shareString = GsonUtils.toJson(value)
        getCustomInfo()?.edit()?.putString(ConstantsConfig.SP_KEY_SHARE, shareString)?.commit()
    }

    /**
     * Returns whatever GsonUtils.fromJson gives for the stored text, so callers must handle null.
     */
    fun getShareInfo(): ShareBean? {
        val shareString = getCustomInfo()?.getString(ConstantsConfig.SP_KEY_SHARE, "")
        return GsonUtils.fromJson(shareString, ShareBean::class.java)
    }

    @SuppressLint("ApplySharedPref")
    fun setHasEvaluation(value: Boolean) {
        getCustomInfo()?.edit()?.putBoolean(ConstantsConfig.SP_KEY_EVALUATION, value)?.commit()
    }

    val hasEvaluation: Boolean?
        @JvmName("hasEvaluation") get() = getHasEvaluation()

    fun getHasEvaluation(): Boolean? {
        return getCustomInfo()?.getBoolean(ConstantsConfig.SP_KEY_EVALUATION, false)
    }

    @SuppressLint("ApplySharedPref")
    fun setHasJPushTag(value: Boolean) {
        getCustomInfo()?.edit()?.putBoolean(ConstantsConfig.SP_KEY_JPUSH, value)?.commit()
    }

    fun getHasJPushTag(): Boolean? {
        return getCustomInfo()?.getBoolean(ConstantsConfig.SP_KEY_JPUSH, false)
    }

    @SuppressLint("ApplySharedPref")
    fun setHasAgreeProtocol(value: Boolean) {
        getFirstConfig()?.edit()?.putBoolean(ConstantsConfig.SP_KEY_AGREE, value)?.commit()
    }

    fun getHasAgreeProtocol(): Boolean? {
        return getFirstConfig()?.getBoolean(ConstantsConfig.SP_KEY_AGREE, false)
    }
}
