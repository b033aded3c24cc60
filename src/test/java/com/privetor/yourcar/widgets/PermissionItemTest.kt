/*
 * Starts PermissionActivity under Robolectric with only the camera permission granted, then checks
 * two of its PermissionItem rows. The camera row shows its title and a granted status, and the
 * contact row's status is empty. Tapping a row's detail area starts SimpleWebViewActivity with a
 * url that ends in the row's type and title. Tapping its setting area, once queued main-looper
 * work has run, opens this app's details page in the system settings.
 */
package com.privetor.yourcar.widgets

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.privetor.yourcar.R
import com.privetor.yourcar.module.settings.PermissionActivity
import com.privetor.yourcar.module.webview.SimpleWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionItemTest {

    @Test
    fun rowsShowTitleAndStatusAndOpenTheirPageOrTheSettings() {
        // CONTACTS is left ungranted, which is why the contact row's status is expected to be
        // empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val camera = activity.findViewById<PermissionItem>(R.id.pi_camera)
        val contact = activity.findViewById<PermissionItem>(R.id.pi_contact)

        assertEquals("相机", camera.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("已允许", camera.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("", contact.findViewById<TextView>(R.id.tv_status).text.toString())

        camera.findViewById<android.view.View>(R.id.ll_detail).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(SimpleWebViewActivity::class.java.name, page.component?.className)
        // The expected query carries type=4 and the row's own title, so the camera row's page is
        // keyed by that type.
        assertTrue(page.getStringExtra("url")!!.endsWith("type=4&title=相机"))

        contact.findViewById<android.view.View>(R.id.ll_setting).performClick()
        // The settings intent is read only after the main looper has run the work the click
        // queued.
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The data URI names this app's own package, so settings open on its details page.
        assertEquals("package:" + activity.packageName, settings.dataString)
    }
}
