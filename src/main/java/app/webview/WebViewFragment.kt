/*
 * A fragment that hosts a web view, loads the URL from its arguments and uses web history for the
 * back button. launch copies the host activity's intent extras into the fragment's arguments and
 * pushes the fragment onto the back stack. onViewCreated sets up the view and then loads the "url"
 * entry. onAttach registers a back callback tied to the fragment's lifecycle. onStart and onStop
 * call JavaScript hooks on the page, and onDestroyView detaches and destroys the web view.
 */
package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.privetor.yourcar.R
import kotlinx.android.synthetic.main.fragment_web_view.*

class WebViewFragment : Fragment() {


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Enabled from the start, so back presses reach this callback before the activity's
        // default handling.
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // performBackPress returns true only when it handled the press by going back one
                // page in the web history.
                if (!performBackPress()) {
                    //WebView 无法后退时停用本回调，交由宿主 Activity 处理返回;
                    //返回后回退栈为空时再返回一次
                    isEnabled = false;
                    val requireActivity = requireActivity()
                        requireActivity.onBackPressed()
                        // If the first press popped this fragment and left the back stack empty, a
                        // second press lets the activity handle back with no fragments left.
                        if (requireActivity.supportFragmentManager.backStackEntryCount==0)
                {
                        requireActivity.onBackPressed()
                }
                } else {
                    Log.i("WebViewFragment", "handleOnBackPressed: ")
                }
            }
        };
        requireActivity().onBackPressedDispatcher
            .addCallback(this, backPressedCallback)

    }

    private fun performBackPress(): Boolean {
        // The synthetic view reference is null before onCreateView and after the view is
        // destroyed, so this check avoids touching a view that is not there.
        return if (web_view == null) {
            return false
        } else if (web_view.canGoBack()) {
            web_view.goBack()
            true
        } else {
            false
        }
    }

    companion object {

        const val URL_KEY = "url"

        fun launch(attach: FragmentActivity, @IdRes containerId: Int = android.R.id.content) {
            val webViewFragment = WebViewFragment()
            // The whole extras bundle becomes the arguments, so the caller's intent must carry the
            // address under URL_KEY. If the intent has no extras, the arguments are null and no
            // page is loaded.
            webViewFragment.arguments = attach.intent?.extras
            attach.supportFragmentManager.beginTransaction()
                .replace(containerId, webViewFragment)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        web_view.webChromeClient = object : ProgressWebChromeClient(pb) {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The page's title replaces the host activity's title.
                activity?.title = title
            }
        }
        web_view.settings.apply {
            // No cache, so every load fetches fresh content from the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            //允许js
            javaScriptEnabled = true
            //大视图模式//自适应手机
            useWideViewPort = true
            //缩放至屏幕大小
            loadWithOverviewMode = true
            //禁止缩放
            setSupportZoom(false)
            //启动DOM
            domStorageEnabled = true
            //启动地理定位
            setGeolocationEnabled(true)
            //允许js打开新页面
            javaScriptCanOpenWindowsAutomatically = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ) {
                // The page may not load HTTP resources inside an HTTPS page. This setting exists
                // only from Lollipop on; older versions keep their default.
                setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
            }
        }
        web_view.webViewClient = SslIgnoringWebViewClient()
        // The web view does not download files itself; each download URL goes through a chooser to
        // another app.
        web_view.setDownloadListener { url, _, _, _, _ ->
            val uri = Uri.parse(url)
            val intent = Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), "请使用浏览器下载")
            startActivity(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The settings and clients must be in place before loadUrl, so the first load already uses
        // them.
        initWebView()
        arguments?.let {
            val url = it.getString(URL_KEY)
            web_view.loadUrl(url)
        }
    }

    override fun onDestroyView() {
        if (web_view != null) {
            // The view is removed from its parent before destroy, so no layout keeps a destroyed
            // web view.
            if (web_view.parent is ViewGroup) {
                (web_view.parent as ViewGroup).removeView(web_view)
            }
            web_view.destroy()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Called each time the fragment becomes visible; doOnStop in onStop is its matching call,
        // so the page can pause and resume its work.
        web_view.loadUrl("javascript:AppInterface.doOnStart()")
    }

    override fun onStop() {
        super.onStop()
        web_view.loadUrl("javascript:AppInterface.doOnStop()")
    }

}
