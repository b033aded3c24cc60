package app.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** 权限全部授予时回调 */
fun interface PermissionGrantedListener {
    fun onGranted()
}

/** 有权限被拒时回调 */
fun interface PermissionDeniedListener {
    fun onDenied()
}

/** 有权限被拒时回调，参数为被拒的权限 */
fun interface PermissionResultListener {
    fun onResult(denied: List<String>)
}

/** 授予与被拒合在一个回调里 */
interface PermissionCallback {
    fun onGranted()
    fun onDenied(denied: List<String>)
}

/**
 * 权限申请：已全部授予时立即回调；否则经一个无界面的 Fragment 向系统申请，结果只回调一次。
 */
class PermissionRequest private constructor(private val activity: Activity, private val permissions: Array<out String>) {

    /** 结果回调，参数为是否全部授予 */
    fun interface Result {
        fun onResult(isSuccess: Boolean)
    }

    fun check(granted: PermissionGrantedListener, denied: PermissionDeniedListener) =
            check(callback({ granted.onGranted() }, { denied.onDenied() }))

    fun check(granted: PermissionGrantedListener, denied: PermissionResultListener) =
            check(callback({ granted.onGranted() }, { denied.onResult(it) }))

    fun onResult(result: Result) = check(callback({ result.onResult(true) }, { result.onResult(false) }))

    fun check(callback: PermissionCallback) {
        val denied = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) {
            callback.onGranted()
            return
        }
        val manager = (activity as? FragmentActivity)?.supportFragmentManager
        if (manager == null || manager.isStateSaved) {
            callback.onDenied(denied)
            return
        }
        val fragment = RequestFragment()
        fragment.callback = callback
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        fragment.requestPermissions(denied.toTypedArray(), REQUEST_CODE)
    }

    private fun callback(onOk: () -> Unit, onNo: (List<String>) -> Unit) = object : PermissionCallback {
        override fun onGranted() = onOk()
        override fun onDenied(denied: List<String>) = onNo(denied)
    }

    class RequestFragment : Fragment() {
        internal var callback: PermissionCallback? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val call = callback ?: return
            callback = null
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (denied.isEmpty()) call.onGranted() else call.onDenied(denied)
        }
    }

    companion object {
        private const val TAG = "permission_request"
        private const val REQUEST_CODE = 0x7e

        @JvmStatic
        fun request(activity: Activity, vararg permissions: String) = PermissionRequest(activity, permissions)
    }
}
