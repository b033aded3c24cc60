/*
 * Tests the simple web page screen started through its own start helper: the intent it builds is
 * replayed into a real activity. A fragment lifecycle hook records the URL the web view had loaded
 * when its fragment's view was created. The tests check that first URL, that a received page title
 * reaches the toolbar, and that back goes through web history before closing the screen.
 */
package com.privetor.yourcar.module.webview

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.privetor.yourcar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimpleWebViewActivityTest {

    /**
     * URL the web view held when its fragment view was created, captured before later loads could
     * change lastLoadedUrl.
     */
    private var firstLoad: String? = null

    private fun open(url: String): Pair<SimpleWebViewActivity, WebView> {
        // Registered on the application before any activity is built, so the hook reaches the web
        // screen's fragment manager from pre-create on.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPreCreated(a: Activity, b: Bundle?) {
                (a as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, s: Bundle?) {
                        firstLoad = shadowOf(v.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
                    }
                }, false)
            }
            override fun onActivityCreated(a: Activity, b: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        // A plain host activity to call start on. The started intent is taken from its shadow and
        // must target SimpleWebViewActivity.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        SimpleWebViewActivity.start(host, url)
        val intent: Intent = shadowOf(host).nextStartedActivity
        assertEquals(SimpleWebViewActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(SimpleWebViewActivity::class.java, intent).setup().get()
        // Runs pending main-looper work so posted loads and setup complete.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.findViewById(R.id.web_view)
    }

    @Test
    fun startLoadsTheGivenPageAndShowsItsTitleInTheToolbar() {
        val url = "http://127.0.0.1:18080/agreement.html"
        val (activity, webView) = open(url)

        assertEquals(url, firstLoad)
        // Feeds a title through the chrome client that the screen installed.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "用户协议")
        assertEquals("用户协议", activity.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun backWalksTheWebHistoryThenClosesThePage() {
        val (activity, webView) = open("http://127.0.0.1:18080/a.html")
        // With history available, back goes back once in the web view and leaves the screen open;
        // with no history, back finishes the activity.
        shadowOf(webView).setCanGoBack(true)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
