/*
 * Exercises the settings screens against the test backend with one user signed in before services
 * start. Logout and closing the account must clear the local token and end the session on the
 * server. Changing the phone must move the same account to the new number. The privacy switches
 * must mirror and update server settings, and the black list must page through 21 entries. Each
 * test waits with TestBackend.idleUntil on a visible effect rather than a fixed time.
 */
package com.privetor.yourcar.module.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util2.UserInfo
import com.branerio.library.RefreshLayout
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.widgets.CoolSwitch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Token of the user signed in by setUp; the tests check it against the server afterwards.
     */
    private lateinit var token: String

    @Before
    fun setUp() {
        TestBackend.start()
        // signed in before IM starts: its usersig request must not carry an earlier test's token, whose
        // "not logged in" answer would sign this user out
        token = TestBackend.loginAs("13900000001")
        YourCarApp.initServices()
    }

    @Test
    fun logoutEndsTheSessionOnBothSides() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(listOf("账号与安全", "系统权限", "隐私"), listOf(R.id.settings_safety, R.id.settings_notify, R.id.settings_privacy)
            .map { activity.findViewById<View>(it).findViewById<TextView>(R.id.tv_label).text.toString() })
        activity.findViewById<View>(R.id.settings_log_out).performClick()
        // Waits for the local token to clear. Then the server must no longer map the old token to
        // a user, and a screen from the login package must have been started.
        TestBackend.idleUntil(30) { UserInfo.token.isNullOrEmpty() }
        assertNull(ApiServer.userOf(token))
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.contains(".module.login."))
    }

    @Test
    fun closeAccountLogsOut() {
        val activity = Robolectric.buildActivity(CloseAccountActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.close_account).performClick()
        TestBackend.idleUntil(30) { UserInfo.token.isNullOrEmpty() }
        assertNull(ApiServer.userOf(token))
    }

    @Test
    fun modifyPhoneSavesTheNewNumber() {
        val activity = Robolectric.buildActivity(ModifyPhoneNumberActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText("13900000002")
        activity.findViewById<View>(R.id.tv_get_code).performClick()
        // The code is read from the backend's record of the last code sent to that number, once
        // the get-code request has landed.
        TestBackend.idleUntil(30) { ApiServer.lastCode("13900000002") != null }
        activity.findViewById<EditText>(R.id.et_code).setText(ApiServer.lastCode("13900000002"))
        activity.findViewById<View>(R.id.tv_save).performClick()
        TestBackend.idleUntil(30) { UserInfo.mobile == "13900000002" }
        assertTrue(activity.isFinishing)
        // Logging in with the new number gives the same user as the old token, so the number moved
        // instead of a new account being made.
        assertEquals(ApiServer.userOf(token), ApiServer.userOf(ApiServer.login("13900000002")))
    }

    @Test
    fun privacySwitchesShowAndFlipTheServerSettings() {
        // Setting type 2 on the server before the screen opens makes it load with the moments
        // switch on and the plate switch off.
        ApiServer.call(token, "change-setting", mapOf("type" to "2"))
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        val plate = activity.findViewById<CoolSwitch>(R.id.privacy_switch_plate)
        val moments = activity.findViewById<CoolSwitch>(R.id.privacy_switch_moments)
        assertEquals("黑名单", activity.findViewById<View>(R.id.privacy_black_list).findViewById<TextView>(R.id.tv_label).text.toString())
        TestBackend.idleUntil(30) { moments.isON }
        assertFalse(plate.isON)
        plate.performClick()
        TestBackend.idleUntil(30) { plate.isON }
        // Reads the settings straight from the server: after the click, the first config's value
        // must be true.
        val configs = JSONObject(ApiServer.call(token, "settings", null)).getJSONObject("data").getJSONArray("configs")
        assertEquals(true, configs.getJSONObject(0).getBoolean("value"))
    }

    @Test
    fun blackListPagesThroughTheCursor() {
        // Adds 21 users with mobiles 13700000001 to 13700000021. That is one more than the first
        // page of 20, so a second page has to be loaded.
        val ids = (1..21).map { ApiServer.addUser("1370000%04d".format(it), "车友$it", 1, "1990-01-01") }
        ids.forEach { ApiServer.call(token, "black-add", mapOf("identify" to it)) }
        val activity = Robolectric.buildActivity(BlackListActivity::class.java).setup().get()
        val layout = activity.findViewById<RefreshLayout>(R.id.black_list_layout)
        TestBackend.idleUntil(30) { layout.list.size == 20 }
        layout.loadMore()
        TestBackend.idleUntil(30) { layout.list.size == 21 }
        // Across both pages the list holds the users in reverse order of blocking, the last one
        // blocked first.
        assertEquals(ids.reversed(), layout.list.map { (it as com.privetor.yourcar.module.settings.data.BlackListItem).id })
    }
}
