package com.privetor.yourcar

import android.os.Looper
import app.util2.UserInfo
import com.privetor.yourcar.backend.ApiServer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Test support: the backend stand-in where the build points the app, and a signed-in user. */
object TestBackend {
    /** The port of the yourcar.api address that surefire sets (a free port the build reserved). */
    val PORT: Int = java.net.URI(System.getProperty("yourcar.api") ?: "http://127.0.0.1:18080/").port

    /**
     * A fresh, empty backend (the app is pointed at it by the yourcar.api property that surefire sets).
     * The old one stops first and the main looper is run for a moment, so that requests a previous test left
     * in flight fail there instead of reaching the new backend with a stale token (which signs the user out).
     * The event bus starts fresh too, so screens that earlier tests left running receive no event of this one.
     */
    fun start() {
        ApiServer.stop()
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        ApiServer.start(PORT)
        // Clears EventBus's cached default instance by reflection, so the next getDefault builds a
        // new bus with no subscribers.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs [mobile] in as a code login does and hands the answer to UserInfo, as LoginHelper.afterLogin does; returns the token. */
    fun loginAs(mobile: String): String {
        ApiServer.call(null, "send-code", mapOf("mobile" to mobile))
        // The code is read from the server, as the user would type it.
        val answer = JSONObject(ApiServer.call(null, "code-login", mapOf("mobile" to mobile, "code" to ApiServer.lastCode(mobile))))
        // setToken gets the whole data object as text, not just a token field.
        UserInfo.setToken(answer.get("data").toString())
        return UserInfo.token!!
    }

    /** Lets the main looper run until [done] holds (the app's requests answer on other threads), or fails after [seconds]. */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean) {
        // nanoTime is used so that clock changes neither shorten nor stretch the wait.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (System.nanoTime() < end) {
            // Idling before each check lets callbacks posted by request threads run.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("not reached in ${seconds}s")
    }
}
