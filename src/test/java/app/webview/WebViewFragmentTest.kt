/*
 * Drives WebViewFragment inside a Robolectric activity whose intent carries the page URL, and
 * follows its WebView through its whole life. The test checks the first load, the start script
 * that follows it, the chrome client's title and progress handling, the mixed-content setting, and
 * that leaving the back stack destroys the view.
 */
package app.webview

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.privetor.yourcar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewFragmentTest {

    @Test
    fun loadsTheGivenPageThenTellsItOfTheStartShowsTitleAndProgressAndFreesTheWebViewOnClose() {
        val url = "http://127.0.0.1:8080/agreement.html"
        val activity = Robolectric.buildActivity(FragmentActivity::class.java, Intent().putExtra("url", url)).setup().get()
        var firstLoad: String? = null
        // The callback fires once the fragment's view exists, so it records the URL loaded at that
        // moment; by the end of the test lastLoadedUrl holds the start script instead. The false
        // argument watches only fragments of this manager.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                firstLoad = shadowOf(v.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            }
        }, false)
        WebViewFragment.launch(activity)
        // Runs the posted fragment transaction and the loads it starts before anything is read
        // back.
        shadowOf(Looper.getMainLooper()).idle()
        val webView = activity.findViewById<WebView>(R.id.web_view)

        assertEquals(url, firstLoad)
        assertEquals("javascript:AppInterface.doOnStart()", shadowOf(webView).lastLoadedUrl)
        val chrome = shadowOf(webView).webChromeClient
        val progress = activity.findViewById<ProgressBar>(R.id.pb)
        chrome.onReceivedTitle(webView, "用户协议")
        assertEquals("用户协议", activity.title)
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, progress.visibility)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)

        activity.supportFragmentManager.popBackStackImmediate()
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
