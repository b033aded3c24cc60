/*
 * Drives the login screens against the test backend and checks that a caller waiting on
 * LoginHelper.loginResult hears the outcome. setUp starts the backend, clears the stored user,
 * starts the services a login reaches and loads the common params from the backend. The tests
 * cover SMS-code login, a wrong code, and the one-key FlashLoginActivity. Without a carrier token
 * that screen falls back to code login; with a registered carrier token it signs the user in.
 * tearDown clears the one-key token so it does not carry into the next test.
 */
package com.privetor.yourcar.module.login

import android.content.Intent
import android.widget.EditText
import app.login.helper.LoginHelper
import app.util2.UrlConfig
import app.util2.UserInfo
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.backend.ApiServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * Stays null until the login gate answers; only tests that call waitForLogin set and check it.
     */
    private var result: Boolean? = null

    @Before
    fun setUp() {
        TestBackend.start()
        UserInfo.clear()
        // the start gate's services (push, IM) that a login reaches, as after the permission consent
        YourCarApp.initServices()
        // common-params as the app fetched it at start
        UrlConfig.commonParams = JSONObject(ApiServer.call(null, "common-params", null)).get("data").toString()
    }

    @After
    fun tearDown() {
        OneKeyLoginManager.setToken(null)
    }

    /** A caller waits on the login gate, as Splash does. */
    private fun waitForLogin() {
        // The callback is registered before any login screen signs in, so the result of the flow
        // reaches it.
        LoginHelper.loginResult(RuntimeEnvironment.getApplication()) { result = it }
    }

    @Test
    fun codeLoginSignsInAndAnswersTheWaitingCaller() {
        ApiServer.addUser("13800000001", "老王", 1, "1990-01-01")
        waitForLogin()
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("hasRight", false)).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        activity.findViewById<android.view.View>(R.id.tv_get_code).performClick()
        // Waits until the backend has issued a code for the number, then types that exact code.
        TestBackend.idleUntil(30) { ApiServer.lastCode("13800000001") != null }
        activity.findViewById<EditText>(R.id.et_code).setText(ApiServer.lastCode("13800000001"))
        activity.findViewById<android.view.View>(R.id.tv_login).performClick()
        TestBackend.idleUntil(30) { result != null }
        assertEquals(true, result)
        assertEquals("13800000001", UserInfo.mobile)
        // The usersig answer for the stored token must name the same user the backend maps that
        // token to.
        assertEquals(ApiServer.userOf(UserInfo.token), JSONObject(ApiServer.call(UserInfo.token, "usersig", null)).getJSONObject("data").getString("identify"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongCodeKeepsTheUserSignedOut() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("hasRight", false)).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText("13800000003")
        activity.findViewById<android.view.View>(R.id.tv_get_code).performClick()
        TestBackend.idleUntil(30) { ApiServer.lastCode("13800000003") != null }
        // Picks a code that differs from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        val wrong = if (ApiServer.lastCode("13800000003") == "000000") "111111" else "000000"
        activity.findViewById<EditText>(R.id.et_code).setText(wrong)
        activity.findViewById<android.view.View>(R.id.tv_login).performClick()
        // A rejected code shows this toast, leaves no token and keeps the login screen open.
        TestBackend.idleUntil(30) { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(UserInfo.token.isNullOrEmpty())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun flashLoginFallsToCodeLoginWithoutCarrierAndSignsInWithACarrierToken() {
        // no carrier sign-in: the one-key page hands over to the code login page
        val first = Robolectric.buildActivity(FlashLoginActivity::class.java).setup().get()
        // Without a carrier token, the one-key screen starts LoginActivity with hasRight false and
        // finishes itself.
        val next = shadowOf(first).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(false, next.getBooleanExtra("hasRight", true))
        assertTrue(first.isFinishing)

        // a carrier token: auto-login signs the user in and the waiting caller hears it
        ApiServer.addUser("13800000002", "小李", 2, "1992-02-02")
        // The backend maps the carrier token to the second user, and setToken makes the one-key
        // manager hand it out. The phone-state permission is granted before the screen starts.
        ApiServer.registerCarrierToken("carrier-token-1", "13800000002")
        OneKeyLoginManager.setToken("carrier-token-1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        waitForLogin()
        Robolectric.buildActivity(FlashLoginActivity::class.java).setup()
        TestBackend.idleUntil(30) { result != null }
        assertEquals(true, result)
        assertEquals("13800000002", UserInfo.mobile)
        // Exactly one auto-login request reached the backend, and it carried the carrier token.
        assertEquals("carrier-token-1", ApiServer.posted("auto-login").single()["token"])
    }
}
