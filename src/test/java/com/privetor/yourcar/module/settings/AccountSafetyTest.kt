/*
 * Tests the account and security screen, opened without extras, for a freshly signed-in user: the
 * three row labels, where the phone and close-account rows lead, and that the id row follows
 * whoever is signed in. setUp clears the stored user before signing in and builds one controller,
 * which tearDown takes down, so each test starts with one live activity.
 */
package com.privetor.yourcar.module.settings

import app.login.helper.LoginHelper
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.widgets.ItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AccountSafetyTest {
    private lateinit var controller: ActivityController<AccountSafetyActivity>

    @Before
    fun setUp() {
        TestBackend.start()
        UserInfo.clear()
        TestBackend.loginAs("13900000011")
        // started by SettingsActivity with no extras
        controller = Robolectric.buildActivity(AccountSafetyActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    @Test
    fun phoneRowShowsTheNumberOpensTheChangeAndShowsTheNewOneOnReturn() {
        val row = controller.get().findViewById<ItemView>(R.id.safety_phone_num)
        assertEquals(listOf("Your车号", "手机号", "注销账号"), listOf(R.id.safety_id, R.id.safety_phone_num, R.id.safety_id_erase)
            .map { controller.get().findViewById<ItemView>(it).findViewById<android.widget.TextView>(R.id.tv_label).text.toString() })
        // The phone row shows the signed-in mobile.
        assertEquals("13900000011", row.tv_content.text.toString())
        row.performClick()
        assertEquals(ModifyPhoneNumberActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
        // The same controller is stopped, a new mobile is saved into UserInfo, and the controller
        // is restarted. This checks that the row refreshes on return, not only when the screen is
        // created.
        controller.pause().stop()
        UserInfo.saveUserInfo("{\"mobile\":\"13900000012\"}")
        controller.restart().resume()
        assertEquals("13900000012", row.tv_content.text.toString())
    }

    @Test
    fun eraseRowOpensCloseAccount() {
        controller.get().findViewById<ItemView>(R.id.safety_id_erase).performClick()
        assertEquals(CloseAccountActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun idRowShowsTheSignedInUsersNumberTheNewOneAfterASwitchAndNoneAfterLogout() {
        // Builds a new activity on each call, so each read shows the user signed in at that
        // moment.
        val number = { Robolectric.buildActivity(AccountSafetyActivity::class.java).setup().get().findViewById<ItemView>(R.id.safety_id).tv_content.text.toString() }
        // The id row shows the backend's user id for the current token.
        assertEquals(ApiServer.userOf(UserInfo.token), controller.get().findViewById<ItemView>(R.id.safety_id).tv_content.text.toString())
        val other = ApiServer.userOf(TestBackend.loginAs("13900000012"))
        assertEquals(other, number())
        YourCarApp.initServices()
        LoginHelper.logout(controller.get())
        // After logout the id row is empty.
        assertEquals("", number())
    }
}
