/*
 * Handles SMS code login and provides two BaseActivity extensions that the phone-change screen
 * also uses. sendCode asks the backend to text a code, and postCode submits phone and code to a
 * given endpoint behind a loading dialog. Both read the et_phone field and check its length before
 * any request. On login the backend's answer goes to LoginHelper.afterLogin, and this screen's
 * finish always calls LoginHelper.release.
 */
package com.privetor.yourcar.module.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.base.ui.BaseActivity
import app.login.helper.LoginHelper
import app.util.applySchedulersWithLoading
import app.util2.ApiResult
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R

/**
 * 验证码登录：手机号 + 短信验证码
 * hasRight 为 true 时（从一键登录页进入）标题栏右侧可回到一键登录
 */
class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("验证码登录")
        if (intent.getBooleanExtra("hasRight", false)) {
            toolbarView?.addTextButton("一键登录", View.OnClickListener {
                startActivity(Intent(this, FlashLoginActivity::class.java))
                // super.finish bypasses this class's finish override, so LoginHelper.release is
                // not called when switching to one-key login.
                super.finish()
            })
        }
        findViewById<View>(R.id.tv_get_code).setOnClickListener { sendCode(phone()) }
        findViewById<View>(R.id.tv_login).setOnClickListener { login() }
    }

    private fun phone() = findViewById<EditText>(R.id.et_phone).text.toString().trim()

    private fun login() {
        // Network errors show the given text. The raw response string is passed to afterLogin
        // unparsed.
        postCode("api/app/v1/code-login", "网络开小差儿") { LoginHelper.afterLogin(this, it) }
    }

    override fun finish() {
        super.finish()
        // 未登录就关闭时，以未登录结果通知等待中的调用方
        LoginHelper.release()
    }
}

/** Posts the typed mobile and code to [path] (code login and phone change); [onAnswer] gets the backend's answer. */
fun BaseActivity.postCode(path: String, offline: String, onAnswer: (String) -> Unit) {
    val mobile = findViewById<EditText>(R.id.et_phone).text.toString().trim()
    val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
    // Only the trimmed length is checked, and it must be exactly 11.
    if (mobile.length != 11) {
        showToast("请输入正确的手机号")
        return
    }
    if (code.isEmpty()) {
        showToast("请输入验证码")
        return
    }
    // Both values are sent as parameters. Any error in the stream shows the caller's offline text
    // rather than details.
    HttpUtil.Builder(path)
            .param("mobile", mobile)
            .param("code", code)
            .obPost()
            .applySchedulersWithLoading(loadingDialog)
            .subscribe({ onAnswer(it) }, { showToast(offline) })
}

/** Asks the backend to send a login code to [mobile] (code login and phone change). */
fun BaseActivity.sendCode(mobile: String) {
    if (mobile.length != 11) {
        showToast("请输入正确的手机号")
        return
    }
    HttpUtil.Builder("api/app/v1/send-code")
            .param("mobile", mobile)
            .obPost()
            .applySchedulersWithLoading(loadingDialog)
            .subscribe({
                // A failed result shows the backend's message instead of the sent notice.
                val result = ApiResult(it)
                showToast(if (result.success) "验证码已发送" else result.message)
            }, {
                showToast("网络开小差儿")
            })
}
