package app.util

import android.content.Context
import android.net.ConnectivityManager

// 功能: 网络是否可用
object NetworkUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
