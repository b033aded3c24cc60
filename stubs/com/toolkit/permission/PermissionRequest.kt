// Stand-in for the maker's toolkit library (com.toolkit.permission, not served): ask for permissions, run lambdas on the answer.
package com.toolkit.permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionRequest private constructor(private val activity: FragmentActivity, private val permissions: Array<out String>) {
    private var denied: ((List<String>) -> Unit)? = null

    fun onDenied(action: (List<String>) -> Unit): PermissionRequest {
        denied = action
        return this
    }

    /** Runs granted at once when every permission is held, else after the user grants them all */
    fun onGranted(granted: () -> Unit) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            granted()
            return
        }
        val fragment = AskFragment()
        fragment.missing = missing.toTypedArray()
        fragment.granted = granted
        fragment.denied = denied
        activity.supportFragmentManager.beginTransaction().add(fragment, "toolkit_permission").commitNowAllowingStateLoss()
    }

    class AskFragment : Fragment() {
        var missing: Array<String> = emptyArray()
        var granted: (() -> Unit)? = null
        var denied: ((List<String>) -> Unit)? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            requestPermissions(missing, 7302)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val refused = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            if (refused.isEmpty()) granted?.invoke() else denied?.invoke(refused)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        fun request(activity: FragmentActivity, vararg permissions: String) = PermissionRequest(activity, permissions)
    }
}
