/*
 * A request holds an Activity and permission names. check asks only for those not yet granted,
 * through a headless PermissionFragment added once per activity under a fixed tag. The fragment
 * keeps the listeners per request code until the system result arrives. The two onResult overloads
 * adapt check to a PermissionCallback or to a single boolean Result.
 */
package app.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 运行时权限申请: 全部已授权时直接回调 granted, 否则向系统申请, 有被拒绝的权限时回调 denied(被拒绝的权限)
 */
class PermissionRequest private constructor(private val activity: Activity?, private val permissions: Array<out String>) {

    companion object {
        private const val TAG = "PermissionRequest"

        @JvmStatic
        fun request(activity: Activity?, vararg permissions: String): PermissionRequest = PermissionRequest(activity, permissions)
    }

    fun check(granted: PermissionGrantedListener?, denied: PermissionDeniedListener?) {
        // A null activity means no callback at all.
        val act = activity ?: return
        val missing = permissions.filter { ContextCompat.checkSelfPermission(act, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            granted?.onGranted()
            return
        }
        if (act !is FragmentActivity) {
            // Without a FragmentActivity there is no fragment to host the request, so the missing
            // permissions are reported as denied without asking.
            denied?.onDenied(missing.toMutableList())
            return
        }
        val fm = act.supportFragmentManager
        val fragment = fm.findFragmentByTag(TAG) as? PermissionFragment ?: PermissionFragment().also {
            // Committed at once so the fragment is attached before ask calls requestPermissions;
            // allowing state loss lets this also work after onSaveInstanceState.
            fm.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
        }
        fragment.ask(missing.toTypedArray(), granted, denied)
    }

    fun onResult(callback: PermissionCallback) = check({ callback.onGranted() }, { callback.onDenied(it) })

    /**
     * Granted maps to true, and any denial maps to false.
     */
    fun onResult(result: Result) = check({ result.onResult(true) }, { result.onResult(false) })

    fun interface Result {
        fun onResult(isSuccess: Boolean)
    }

    class PermissionFragment : Fragment() {
        private val pending = HashMap<Int, Pair<PermissionGrantedListener?, PermissionDeniedListener?>>()
        private var nextCode = 1

        fun ask(permissions: Array<String>, granted: PermissionGrantedListener?, denied: PermissionDeniedListener?) {
            // Codes run 1 to 255 and then wrap, keeping them within 0 to 255; e.g. the 256th
            // request gets 0.
            val code = nextCode++ and 0xFF
            pending[code] = granted to denied
            @Suppress("DEPRECATION")
            requestPermissions(permissions, code)
        }

        @Suppress("DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val callbacks = pending.remove(requestCode) ?: return
            // A missing grant result also counts as refused.
            val refused = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            // An empty permissions array, which the platform delivers when the request is
            // interrupted, is reported as a denial with an empty list.
            if (permissions.isNotEmpty() && refused.isEmpty()) {
                callbacks.first?.onGranted()
            } else {
                callbacks.second?.onDenied(refused.toMutableList())
            }
        }
    }
}

fun interface PermissionGrantedListener {
    fun onGranted()
}

fun interface PermissionDeniedListener {
    fun onDenied(denied: MutableList<String>)
}

interface PermissionCallback {
    fun onGranted()

    fun onDenied(denied: MutableList<String>)
}
