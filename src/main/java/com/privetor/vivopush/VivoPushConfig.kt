/*
 * Holds a settable callback for the offline push token and turns a notification click into an
 * explicit activity launch. The target component is built from the app's own package name and a
 * class name read from manifest meta-data. The click's ext string is passed along as an extra.
 */
package com.privetor.vivopush

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

object VivoPushConfig {
    /**
     * Null until the host app assigns it; while it is null, setOfflinePushToken drops the token
     * silently.
     */
    var offlinePush: ((context: Context?, token: String?) -> Unit)? = null


    fun setOfflinePushToken(context: Context?, token: String?) {
        offlinePush?.invoke(context, token)
    }

    fun onNotificationClicked(context: Context?, ext: String?) {
        var pushUrl = ""
        var pkg = ""
        try {
            val appInfo =
                context?.packageManager?.getApplicationInfo(
            context.packageName,
                    PackageManager.GET_META_DATA
                )
            // The target activity class name comes from the manifest meta-data key
            // com.ralrevel.pushUrl, not from code.
            pushUrl = appInfo?.metaData?.getString("com.ralrevel.pushUrl") ?: ""
            pkg = context?.packageName ?: ""
        } catch (pne: PackageManager.NameNotFoundException) {
            Log.w("VivoRegister", "PackageManager.NameNotFoundException")
            pne.printStackTrace()
        } finally {
            Log.w("VivoRegister", "pushUrl:$pushUrl")
            Log.w("VivoRegister", "pkg:$pkg")

            val componentName = ComponentName(pkg, pushUrl)
            val intent = Intent().apply {
                component = componentName
                putExtra("ext", ext ?: "")
                // Starting an activity from a context that is not an activity needs the new task
                // flag.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context?.startActivity(intent)
        }
    }
}
