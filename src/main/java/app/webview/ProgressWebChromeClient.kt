/*
 * A web chrome client that shows page-load progress in an optional progress bar and asks the user
 * before granting a page's location request. Both features need the bar: if it is missing, no
 * progress is shown and every location request is denied.
 */
package app.webview

import android.app.AlertDialog
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

open class ProgressWebChromeClient(private val progressBar: ProgressBar?) : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
        // The bar's context hosts the prompt. The third callback argument, false, means the answer
        // is not remembered, so the page can ask again.
        val context = progressBar?.context
        if (context == null) {
            callback.invoke(origin, false, false)
            return
        }
        AlertDialog.Builder(context)
            .setTitle("温馨提示")
            .setMessage("“$origin”请求获取您的位置信息")
            .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
            .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
            .setOnCancelListener { callback.invoke(origin, false, false) }
            .show()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        progressBar ?: return
        // For example, 40 shows the bar filled to 40, while 100 hides it until the next load
        // begins.
        if (newProgress == 100) {
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = newProgress
        }
    }
}
