/*
 * Shows the granted state of a fixed set of device permissions and opens a web page about a
 * permission when its row is tapped. keyToPermission links each row key to the permission names it
 * stands for. On every onResume, checkPermissionList turns each set into one granted flag through
 * getPermission and pushes that flag into the matching row widget. Taps come back through
 * onPermissionItemClick with the row's key, which jump2H5 looks up in the test or release URL map
 * depending on Constant.isTest.
 */
package com.privetor.yourcar.module.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.data.Constant
import com.privetor.yourcar.module.webview.SimpleWebViewActivity
import com.privetor.yourcar.widgets.PermissionItemClickListener
import kotlinx.android.synthetic.main.layout_activity_permission.*

class PermissionActivity : BaseActivity(), PermissionItemClickListener {

    override fun getLayoutId(): Int = R.layout.layout_activity_permission
    // Row key to the permissions that must all be granted for the row to show as on; the
    // "notification" entry is a marker that getPermission handles on its own rather than a
    // manifest permission.
    private val keyToPermission = hashMapOf(
            "message_remind" to arrayOf("notification"),
            "contact" to arrayOf(Manifest.permission.READ_CONTACTS),
            "address" to arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            "camera" to arrayOf(Manifest.permission.CAMERA),
            "storage" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            "telephone" to arrayOf(Manifest.permission.CALL_PHONE),
            "voice" to arrayOf(Manifest.permission.RECORD_AUDIO)
    )
    // Page opened for a row key when Constant.isTest reports a test build, looked up by the same
    // keys the rows report.
    private val urlToPermission4Test = hashMapOf(
            "message_remind" to "http://staging.example/fe/system-right?type=1&title=消息提醒",
            "contact" to "http://staging.example/fe/system-right?type=2&title=通讯录",
            "address" to "http://staging.example/fe/system-right?type=3&title=位置信息",
            "camera" to "http://staging.example/fe/system-right?type=4&title=相机",
            "storage" to "http://staging.example/fe/system-right?type=7&title=存储",
            "voice" to "http://staging.example/fe/system-right?type=5&title=麦克风"
    )
    // Same keys as the test map, used whenever Constant.isTest is false.
    private val urlToPermission4Release = hashMapOf(
            "message_remind" to "https://portal.example/fe/system-right?type=1&title=消息提醒",
            "contact" to "https://portal.example/fe/system-right?type=2&title=通讯录",
            "address" to "https://portal.example/fe/system-right?type=3&title=位置信息",
            "camera" to "https://portal.example/fe/system-right?type=4&title=相机",
            "storage" to "https://portal.example/fe/system-right?type=7&title=存储",
            "voice" to "https://portal.example/fe/system-right?type=5&title=麦克风"
    )

    // Each row reports taps to this activity, passing its key to onPermissionItemClick.
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("系统权限")
        pi_notify.setOnPermissionItemClickListener(this)
        pi_contact.setOnPermissionItemClickListener(this)
        pi_location.setOnPermissionItemClickListener(this)
        pi_camera.setOnPermissionItemClickListener(this)
        pi_album.setOnPermissionItemClickListener(this)
        pi_voice.setOnPermissionItemClickListener(this)
    }

    // Statuses are read on each resume rather than once, so a change made in system settings while
    // this screen was in the background shows up on return.
    override fun onResume() {
        super.onResume()
        checkPermissionList()
    }

    // HashMap iteration order is unspecified, but each key updates only its own row, so the order
    // does not affect the result.
    private fun checkPermissionList() {
        for (permission in keyToPermission) {
            when (permission.key) {
                "message_remind" -> pi_notify.setPermissionStatus(permission.key, getPermission(permission.value))
                "contact" -> pi_contact.setPermissionStatus(permission.key, getPermission(permission.value))
                "address" -> pi_location.setPermissionStatus(permission.key, getPermission(permission.value))
                "camera" -> pi_camera.setPermissionStatus(permission.key, getPermission(permission.value))
                "storage" -> pi_album.setPermissionStatus(permission.key, getPermission(permission.value))
                "voice" -> pi_voice.setPermissionStatus(permission.key, getPermission(permission.value))
            }
        }
    }

    // Returns false for a null or empty array. Otherwise every entry is checked and the flag stays
    // true only if all are granted: for "address", fine location granted gives true && true =
    // true, then coarse denied gives false && true = false.
    private fun getPermission(permission: Array<String>?): Boolean {
        if (permission == null || permission.isEmpty()) return false
        // "notification" is not a runtime permission; it stands for the app's notification setting
        if (permission[0] == "notification") return NotificationManagerCompat.from(this).areNotificationsEnabled()
        var result = true
        for (per in permission) {
            result = ContextCompat.checkSelfPermission(this, per) == PackageManager.PERMISSION_GRANTED && result
        }
        return result
    }

    override fun onPermissionItemClick(key: String) {
        jump2H5(key)
    }

    // The build type is checked on every tap, so the choice between the test and release page
    // follows Constant.isTest at that moment.
    private fun jump2H5(key: String) {
        if (Constant.isTest(this)) {
            SimpleWebViewActivity.start(this, urlToPermission4Test[key])
        } else {
            SimpleWebViewActivity.start(this, urlToPermission4Release[key])
        }
    }


}
