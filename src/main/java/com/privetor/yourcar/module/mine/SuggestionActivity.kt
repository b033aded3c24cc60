/*
 * Sends the user's feedback text to the suggest endpoint and closes the screen once it succeeds.
 * The submit button's click handler rejects empty input with a toast and sends the content as a
 * GET parameter. On success it shows the server's message and finishes one second later. Any
 * request error shows a disconnection toast and leaves the screen open so the user can retry.
 */
package com.privetor.yourcar.module.mine

import android.os.Bundle
import android.os.Handler
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util2.ApiResult
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_suggestion_activity.*

/**
 * 用户意见反馈
 */
class SuggestionActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("意见与反馈")

        submit_suggestion.setOnClickListener {

            val content = suggestion_content.text.toString()
            // Only empty text is rejected; content made of whitespace alone is still sent.
            if (content.isEmpty()) {
                showToast("反馈意见不可为空")
                return@setOnClickListener
            }
            HttpUtil.Builder("api/app/v1/suggest")
                    .param("content", content)
                    .obGet()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .map { ApiResult(it) }
                    .subscribe({
                        // A failed result stops here, so the screen stays open and the text is
                        // kept.
                        if (!it.showFailureToast(this)) return@subscribe
                        showToast(it.message)
                        // The one-second delay keeps the screen up while the server message toast
                        // appears.
                        Handler().postDelayed({
                            finish()
                        }, 1000)

                    }, {
                        showToast("网络连接已断开")
                    })
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_suggestion_activity
    }
}
