/*
 * Drives the registration screen against the test backend: it signs a user in, types a nickname,
 * checks the female option and taps save. It then waits, with a limit of 30, until the activity is
 * finishing, and checks the single posted register request and the RESULT_OK it returned.
 */
package com.privetor.yourcar.module.register

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterJobTest {

    @Test
    fun registerSubmitsTheProfile() {
        TestBackend.start()
        TestBackend.loginAs("13600000001")
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_nick_name).setText("新车友")
        activity.findViewById<RadioButton>(R.id.rb_female).isChecked = true
        activity.findViewById<View>(R.id.tv_save).performClick()
        TestBackend.idleUntil(30) { activity.isFinishing }
        val sent = ApiServer.posted("register").single()
        // The female option is sent as "2". The birthday is sent as an empty string when no date
        // was picked. The mobile comes from the signed-in account, since the form never sets one.
        assertEquals(listOf("新车友", "2", "", "13600000001"), listOf(sent["nickname"], sent["sex"], sent["birthday"], sent["mobile"]))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
