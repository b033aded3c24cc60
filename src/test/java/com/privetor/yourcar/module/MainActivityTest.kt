package com.privetor.yourcar.module

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import app.util2.UpdateApkHelp
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.TestBackend
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.backend.ApiServer
import com.privetor.yourcar.data.event.DeepLinkEvent
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.ralrevel.crypt.Crypt
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Every controller built in a test, so tearDown can end each one.
     */
    private val started = ArrayList<ActivityController<MainActivity>>()

    /**
     * Backend, user, IM and verification state outlive one test in the process, so each test
     * starts signed out and with IM cleared.
     */
    @Before
    fun setUp() {
        TestBackend.start()
        UserInfo.clear()
        com.tencent.imsdk.TIMManager.getInstance().reset()
        app.im.login.IMLoginHelp.clearInfo(RuntimeEnvironment.getApplication())
        Crypt.setAppVerified(true)
    }

    /** Ends the screens, so they leave the (process-wide) EventBus as the program's screens do. */
    @After
    fun tearDown() {
        started.forEach { it.pause().stop().destroy() }
    }

    /**
     * setup() takes the screen through create, start and resume.
     */
    private fun start(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        started.add(controller)
        return controller.get()
    }

    /**
     * A tab counts as shown only while its fragment is added and not hidden.
     */
    private fun tabShown(activity: MainActivity, tag: String): Boolean {
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
        return fragment != null && fragment.isAdded && !fragment.isHidden
    }

    @Test
    fun showsHomeThenSwitchesToMessageTab() {
        val activity = start()
        TestBackend.idleUntil { tabShown(activity, "home") }
        // The scan button is visible on the home tab and gone on the message tab.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_scan).visibility)

        activity.findViewById<View>(R.id.rl_msg).performClick()
        TestBackend.idleUntil { tabShown(activity, "msg") }
        assertFalse(tabShown(activity, "home"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_scan).visibility)
    }

    @Test
    fun aNewIntentAskingForTheMessageTabShowsIt() {
        val activity = start()
        TestBackend.idleUntil { tabShown(activity, "home") }
        // Delivers the intent to the screen that is already running, not to a new one.
        started[0].newIntent(Intent(activity, MainActivity::class.java).putExtra("jump", "msg"))
        TestBackend.idleUntil(3) { tabShown(activity, "msg") }
    }

    @Test
    fun unreadBadgeAddsMomentMessagesAndImUnread_visitorShowsRedPoint() {
        // The other user likes my moment and opens my profile. The like is the one moment message
        // the badge counts, and the visit lights the red point.
        val token = TestBackend.loginAs("13900000001")
        YourCarApp.initServices() // as after the user agreed: IM and push start
        val me = ApiServer.userOf(token)
        val other = ApiServer.login("13900000002")
        val moment = JSONObject(ApiServer.call(token, "post-moment", mapOf("content" to "我的车"))).getJSONObject("data").getString("moment_id")
        ApiServer.call(other, "like-unlike", mapOf("target_type" to "1", "target_id" to moment, "opt_type" to "1"))
        ApiServer.call(other, "user-info", mapOf("user_id" to me))

        val activity = start()
        // The badge adds IM unread counts, so it is read only after IM has logged in as me.
        TestBackend.idleUntil { com.tencent.imsdk.TIMManager.getInstance().loginUser == ApiServer.userOf(token) }
        val badge = activity.findViewById<android.widget.TextView>(R.id.tv_msg_count)
        TestBackend.idleUntil { badge.visibility == View.VISIBLE && badge.text == "1" }
        TestBackend.idleUntil { activity.findViewById<View>(R.id.red_point).visibility == View.VISIBLE }

        val otherId = ApiServer.userOf(other)
        com.tencent.imsdk.TIMManager.getInstance().receive(otherId, com.tencent.imsdk.TIMMessage().apply {
            addElement(com.tencent.imsdk.TIMTextElem().apply { text = "在吗" })
        })
        // the count is read again when the screen comes back
        started[0].pause().stop().restart().resume()
        TestBackend.idleUntil { badge.text == "2" }
    }

    @Test
    fun noUpdatePopupWhenVersionStatusIsZero() {
        start()
        // No popup is expected. The version request is awaited first, then real time passes and
        // the main looper runs, so a late popup would have had its chance to show.
        TestBackend.idleUntil(3) { ApiServer.posted("version").isNotEmpty() }
        Thread.sleep(800)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun updatePopupWhenVersionStatusIsTwo() {
        // Status 2 asks for the update popup.
        ApiServer.setVersion(2, "9.9.9", "新版本", "修复问题", ByteArray(16))
        val activity = start()
        TestBackend.idleUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView
        assertEquals("9.9.9", content.findViewById<android.widget.TextView>(R.id.version).text.toString())
        assertEquals("更新提示", content.findViewById<android.widget.TextView>(R.id.title).text.toString())

        // 立即使用新版本: the apk downloads to the file that the install offers once the download completes
        shadowOf(activity).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        content.findViewById<View>(R.id.button).performClick()
        val apk = java.io.File(activity.externalCacheDir, "yourcar-9.9.9.apk")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // The reference is the id of the download request just enqueued. Its destination is the
        // versioned apk in the external cache.
        assertEquals(Uri.fromFile(apk), shadowOf(downloads.getRequest(UpdateApkHelp.reference)).destination)
        // The completion broadcast leads to the install offer, and the looper must run to deliver
        // it.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install is offered through the file provider's content URI, not the file URI.
        assertEquals(Uri.parse("content://com.privetor.yourcar.fileProvider/update_apk/" + apk.name), install.data)

        // 取消更新, then 立即更新 again starts a new download
        val button = content.findViewById<android.widget.TextView>(R.id.button)
        button.performClick()
        button.performClick()
        // After cancel and retry the label reads 取消更新 again, so a download is running.
        assertEquals("取消更新", button.text.toString())
    }

    @Test
    fun updatePopupClosedBeforeDownloadingGoesOn() {
        ApiServer.setVersion(2, "9.9.9", "新版本", "修复问题", ByteArray(16))
        start()
        TestBackend.idleUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        popup.contentView.findViewById<View>(R.id.close).performClick()
        assertFalse(popup.isShowing)
    }

    @Test
    fun silentUpdateDownloadsOnceStorageIsAllowed() {
        // Status 1 shows no popup. Storage is requested, and the apk downloads once it is granted.
        ApiServer.setVersion(1, "9.9.9", "新版本", "修复问题", ByteArray(16))
        val activity = start()
        TestBackend.idleUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(activity).grantPermissions(*asked.requestedPermissions)
        // Robolectric does not deliver the result on its own. A zero-filled array means
        // PERMISSION_GRANTED for every permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val apk = java.io.File(activity.externalCacheDir, "yourcar-9.9.9.apk")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(Uri.fromFile(apk), shadowOf(downloads.getRequest(UpdateApkHelp.reference)).destination)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun stickyDeepLinkOpensItsScreen() {
        // The deep link is posted sticky before the screen starts, so the screen receives it when
        // it registers.
        EventBus.getDefault().postSticky(DeepLinkEvent("yourcar://userCard?user_id=42"))
        val activity = start()
        val next = shadowOf(activity).nextStartedActivity
        assertNotNull(next)
        assertEquals(HomePageActivity::class.java.name, next.component!!.className)
        assertEquals("42", next.getStringExtra("user_id"))
        // Once handled, the sticky event is removed.
        assertNull(EventBus.getDefault().getStickyEvent(DeepLinkEvent::class.java))
    }

    @Test
    fun backPressedTwiceExits() {
        val activity = start()
        // The first back press only shows the toast.
        activity.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
