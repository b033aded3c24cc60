/*
 * A web view client that cancels the page load on any SSL error whose handler is present; only a
 * null handler falls back to default handling.
 */
package app.webview

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class SslIgnoringWebViewClient : WebViewClient() {
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if (handler != null) {
            handler.cancel()
            return
        }
        super.onReceivedSslError(view, handler, error)
    }
}
