/*
 * Installs PhoneContacts as the provider for the contacts authority, then opens
 * LocalContactActivity and checks the contact rows and the SMS invite that a tap starts. setUp
 * saves the app's common params and replaces them with the backend's answer; tearDown closes the
 * screen and puts the saved value back. The invite body is expected to carry the backend's invite
 * address.
 */
package com.privetor.yourcar.module.message

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.widget.ListView
import app.util2.UrlConfig
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.backend.ApiServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The phone's contacts: two people with numbers. */
class PhoneContacts : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val people = listOf(mapOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME to "张三", ContactsContract.CommonDataKinds.Phone.NUMBER to "13700000001"),
                mapOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME to "李四", ContactsContract.CommonDataKinds.Phone.NUMBER to "13700000002"))
        // Builds a cursor with exactly the columns the caller asked for; any requested column
        // other than the name and the number gets null. A projection must be passed.
        return MatrixCursor(projection).apply { people.forEach { p -> addRow(projection!!.map { p[it] }) } }
    }
    override fun getType(uri: Uri): String? = null
    /**
     * Writes change nothing: inserts return null, and deletes and updates report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    private var controller: ActivityController<LocalContactActivity>? = null
    /**
     * The common params from before the test, kept so tearDown can restore them.
     */
    private var params = ""

    @Before
    fun setUp() {
        TestBackend.start()
        UserInfo.clear()
        params = UrlConfig.commonParams
        UrlConfig.commonParams = JSONObject(ApiServer.call(null, "common-params", null)).get("data").toString()
        // Registered under ContactsContract.AUTHORITY so the screen's contact queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        UrlConfig.commonParams = params
    }

    @Test
    fun contactsListAndATapInvitesBySms() {
        // started by InviteUserActivity with no extras
        controller = Robolectric.buildActivity(LocalContactActivity::class.java).setup()
        val screen = controller!!.get()
        val list = screen.findViewById<ListView>(R.id.lv_contact)
        // Each row's text is expected as the name, two spaces, then the number.
        assertNotNull(rowWith(list, "张三  13700000001"))
        val row = rowWith(list, "李四  13700000002")!!
        // Clicking the row must start an ACTION_SENDTO intent to that number's smsto address, with
        // a body containing the backend's invite path.
        list.performItemClick(row, list.getPositionForView(row), 0)
        val sms = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:13700000002", sms.data.toString())
        assertTrue(sms.getStringExtra("sms_body")!!.contains("http://127.0.0.1:${TestBackend.PORT}/invite"))
    }
}
