/*
 * Activity shell that hosts WebViewFragment in fl_container; callers open it through start, which
 * puts the address in the "url" extra.
 */
package com.privetor.yourcar.module.webview

import android.content.Context
import android.os.Bundle
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.webview.WebViewFragment
import org.jetbrains.anko.startActivity

/**
 * web容器
 */
class SimpleWebViewActivity : BaseActivity() {

    companion object {
        /**
         * @param url 网页
         */
        @JvmStatic
        fun start(context: Context, url: String?) {
            context.startActivity<SimpleWebViewActivity>("url" to url)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        WebViewFragment.launch(this, R.id.fl_container)
    }

    override fun setTitle(title: CharSequence?) {
        // When toolbarView is null, the title falls through to the platform activity title.
        toolbarView?.setTitle(title) ?: super.setTitle(title)
    }

    override fun getLayoutId() = R.layout.activity_webview


}
