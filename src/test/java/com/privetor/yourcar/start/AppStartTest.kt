/*
 * Drives the app from its launcher intent through AppHost. It covers the splash skip countdown,
 * and a first run through the protocol and permission dialogs and code login to the home tab. The
 * backend is started once for the class, before Robolectric creates the application. AppHost.run
 * moves main-looper time in steps and follows each activity the app starts, so host.current is the
 * screen in front.
 */
package com.privetor.yourcar.start

import android.Manifest
import android.widget.EditText
import android.widget.TextView
import app.util2.UrlConfig
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.module.MainActivity
import com.privetor.yourcar.module.login.LoginActivity
import com.privetor.yourcar.module.splash.SplashActivity
import com.ralrevel.crypt.Crypt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        /** Before Robolectric creates the app, so the app's own start-up request reaches this backend. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            TestBackend.start()
        }
    }

    @Test
    fun skipCountsDownAndATapGoesOnOnce() {
        val host = AppHost()
        host.launch()
        val skip = host.current!!.findViewById<TextView>(R.id.tv_skip)
        // The countdown starts at 2 and shows 1 after one second of app time.
        assertEquals("跳过 2", skip.text.toString())
        host.run(1)
        assertEquals("跳过 1", skip.text.toString())
        // After the tap, three seconds pass, yet exactly one dialog has been shown, the protocol
        // one. So the tap and the countdown's end did not both move the app on.
        skip.performClick()
        host.run(3)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(host.screen().contains("用户协议"))
    }

    @Test
    fun freshStartGoesThroughProtocolPermissionAndCodeLoginToTheHomeTab() {
        ApiServer.addUser("13800000002", "车友", 1, "1990-01-01")
        Crypt.setAppVerified(true)
        val host = AppHost()
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

        host.launch()
        assertTrue(host.current is SplashActivity)
        host.run(3)
        // the application's signed common-params request reached the backend and UrlConfig holds its answer
        TestBackend.idleUntil { UrlConfig.commonParams.isNotEmpty() }
        // At least one common-params post carried a non-empty sn field.
        assertTrue(ApiServer.posted("common-params").any { !it["sn"].isNullOrEmpty() })

        val protocol = host.latestDialog()
        assertNotNull(protocol)
        assertTrue(host.screen().contains("用户协议"))
        // Agreeing to the protocol brings up the permission dialog, which is agreed to as well.
        protocol!!.findViewById<android.view.View>(R.id.tv_positive).performClick()
        host.run(1)
        assertTrue(host.screen().contains("权限申请"))
        host.latestDialog()!!.findViewById<android.view.View>(R.id.tv_positive).performClick()
        host.run(2)

        // no carrier sign-in here: the plain code login
        TestBackend.idleUntil(30) { host.run(1); host.current is LoginActivity }
        val login = host.current!!
        login.findViewById<EditText>(R.id.et_phone).setText("13800000002")
        login.findViewById<android.view.View>(R.id.tv_get_code).performClick()
        TestBackend.idleUntil { ApiServer.lastCode("13800000002") != null }
        login.findViewById<EditText>(R.id.et_code).setText(ApiServer.lastCode("13800000002"))
        login.findViewById<android.view.View>(R.id.tv_login).performClick()

        // On timeout, the failure carries the current screen text from AppHost.screen.
        try {
            TestBackend.idleUntil(20) { host.run(1); host.current is MainActivity }
        } catch (e: AssertionError) {
            throw AssertionError("main screen not reached; showing:\n" + host.screen(), e)
        }
        assertEquals("13800000002", UserInfo.mobile)
        // The home tab is the fragment tagged "home".
        assertNotNull((host.current as MainActivity).supportFragmentManager.findFragmentByTag("home"))
    }
}
