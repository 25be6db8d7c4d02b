/*
 * Checks the app's base layer without opening screens: the manifest's application class and merged
 * resources, how RxRequest.handleResult turns a response envelope into data or a CommonsException,
 * and how Rx2CommonsSubscriber routes errors by code. It also checks the headers
 * RequestHeaderInterceptor adds and what SpUtils.clearCustomInfo removes. Each test builds its
 * inputs directly, and the subscriber tests call onError by hand instead of going through a
 * request. The last test lets a list's answers arrive only after its screen is destroyed.
 */
package com.ixvalin.gubang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixvalin.comlibrary.request.Response
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.gubang.activity.mine.MyMessageActivity
import com.ixvalin.gubang.base.MyApplication
import com.ixvalin.gubang.net.RequestHeaderInterceptor
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class BaseLayerTest : AppTest() {

    /**
     * The application object comes from the manifest, and both packages' R classes resolve
     * app_name to the same string, so the library's resources are merged into the app.
     */
    @Test
    fun applicationFromManifestStartsWithResourcesOfBothPackages() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        assertTrue(MyApplication.inStance === app)
        assertNotNull(MyApplication.inStance?.mainHandler)
        assertEquals("股帮", app.getString(R.string.app_name))
        assertEquals(app.getString(R.string.app_name), app.getString(com.ixvalin.comlibrary.R.string.app_name))
    }

    /**
     * Wraps data in a Response with the given code and message; the remaining four constructor
     * arguments are the same for every call.
     */
    private fun <T> envelope(code: Int, message: String, data: T?) =
            Response<T?>(code, message, data, 0, null, null, -1)

    /**
     * Records what the base subscriber hands on: each onSuccess value in order, and the last
     * onFailure pair; onError is left to the base class, so the tests see its routing.
     */
    private class Recorder<T> : Rx2CommonsSubscriber<T>() {
        val results = ArrayList<T?>()
        var failure: Pair<Int, String>? = null
        override fun onSuccess(t: T?) {
            results.add(t)
        }

        override fun onFailure(errorCode: Int, errorMsg: String) {
            failure = Pair(errorCode, errorMsg)
        }
    }

    /**
     * Three envelopes: 200 with data reaches onSuccess once, 200 with null data reaches neither
     * callback, and 404 arrives in onError as a CommonsException carrying the envelope's code and
     * message.
     */
    @Test
    fun handleResultPassesDataAndTurnsFailuresIntoCommonsException() {
        val ok = Recorder<String?>()
        Observable.just(envelope(200, "ok", "data")).compose(RxRequest.handleResult<String?>()).subscribe(ok)
        assertEquals(listOf("data"), ok.results)

        val empty = Recorder<String?>()
        Observable.just(envelope<String>(200, "ok", null)).compose(RxRequest.handleResult<String?>()).subscribe(empty)
        assertTrue(empty.results.isEmpty())
        assertEquals(null, empty.failure)

        var error: Throwable? = null
        Observable.just(envelope<String>(404, "文章不存在", null)).compose(RxRequest.handleResult<String?>())
                .subscribe({}, { error = it })
        val e = error as CommonsException
        assertEquals(404, e.code)
        assertEquals("文章不存在", e.msg)
    }

    /**
     * A 403 goes to onFailure and leaves the stored session alone; a 700 skips onFailure and
     * empties the stored session id.
     */
    @Test
    fun subscriberSendsCode700ToLoginAndOtherCodesToOnFailure() {
        SpUtils.setSessionId("token")
        val other = Recorder<Any>()
        other.onError(CommonsException(403, "请先订阅"))
        assertEquals(Pair(403, "请先订阅"), other.failure)
        assertEquals("token", SpUtils.getSessionId())

        val expired = Recorder<Any>()
        expired.onError(CommonsException(700, "请登录"))
        assertEquals(null, expired.failure)
        assertEquals("", SpUtils.getSessionId())
    }

    @Test
    fun requestHeaderCarriesTheStoredTokenAsBearer() {
        SpUtils.setSessionId("abc123")
        var sent: Request? = null
        val client = OkHttpClient.Builder()
                .addInterceptor(RequestHeaderInterceptor())
                .addInterceptor { chain ->
                    sent = chain.request()
                    okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build()
                }
                .build()
        client.newCall(Request.Builder().url("https://admin.service.example/api/x").build()).execute()
        // The token stored in SpUtils goes out as "Bearer " plus the token, next to a fixed
        // channel header.
        assertEquals("Bearer abc123", sent?.header("Authorization"))
        assertEquals("Android", sent?.header("channel"))
    }

    @Test
    fun clearingTheSessionKeepsTheAgreeFlag() {
        SpUtils.setSessionId("t")
        SpUtils.setUserId(7)
        SpUtils.setPhone("13800000000")
        SpUtils.setHasAgreeProtocol(true)
        assertEquals(7, SpUtils.getUserId())
        // Session, user id and phone go back to empty, -1 and empty, but the agree flag set above
        // survives, and the session key is removed from the custom_info file rather than stored as
        // an empty string.
        SpUtils.clearCustomInfo()
        assertEquals("", SpUtils.getSessionId())
        assertEquals(-1, SpUtils.getUserId())
        assertEquals("", SpUtils.getPhone())
        assertTrue(SpUtils.getHasAgreeProtocol()!!)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("custom_info", Context.MODE_PRIVATE)
        assertFalse(prefs.contains("sp_key_session_id"))
    }

    @Test
    fun aListsAnswerThatArrivesAfterTheScreenIsClosedIsDropped() {
        login()
        // Answers wait until the test lets them through, as on a slow network.
        val answers = TestScheduler()
        // Replaces the trampoline the base class installed for the main thread, so answers queue
        // here until triggerActions; the @After reset restores the default.
        RxAndroidPlugins.setMainThreadSchedulerHandler { answers }
        val screen = Robolectric.buildActivity(MyMessageActivity::class.java,
                Intent(app, MyMessageActivity::class.java).putExtra(MyMessageActivity.EXTRA_BUNDLE, Bundle())).setup()
        // The screen goes through pause, stop and destroy in lifecycle order before any answer is
        // released.
        screen.pause().stop().destroy()
        // Releases the queued answers onto a destroyed screen; the test has no assertion and
        // passes as long as delivering them does not throw.
        answers.triggerActions()
    }
}
