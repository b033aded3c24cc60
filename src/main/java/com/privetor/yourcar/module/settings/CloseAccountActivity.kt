/*
 * Lets the user close their account. A throttled click on close_account posts to the close-account
 * endpoint and maps the raw response to an ApiResult. When showFailureToast returns true, the user
 * is logged out through LoginHelper.
 */
package com.privetor.yourcar.module.settings

import android.os.Bundle
import android.view.View
import app.base.ui.BaseActivity
import app.login.helper.LoginHelper
import app.util.applySchedulersLifeLoading
import app.util.clickWithTrigger as onThrottledClick
import app.util2.ApiResult
import com.privetor.yourcar.R
import com.privetor.http.HttpUtil
import io.reactivex.functions.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_close_account.*

class CloseAccountActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("账号注销")
        close_account.onThrottledClick(action = CloseAccountClickHandler())
    }

    inner class CloseAccountClickHandler : Function1<View, Unit> {
        override fun invoke(it: View) {
            val builder = HttpUtil.Builder("api/app/v1/close-account")
                    .obPost()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // A failed request only shows the network-error toast, so the user stays logged in.
            builder.applySchedulersLifeLoading(this@CloseAccountActivity)
                    .map(CloseAccountResponseMapper())
                    .subscribe({
                        if (!it.showFailureToast(this@CloseAccountActivity)) {
                            return@subscribe
                        }
                        LoginHelper.logout(this@CloseAccountActivity)
                    }, {
                        toast("网络连接已断开")
                    })
        }
    }

    // This is a named RxJava Function so it can be passed to map; it hands the body string to
    // ApiResult, as the lambda in BlackListActivity does.
    class CloseAccountResponseMapper : Function<String, ApiResult> {
        override fun apply(t: String): ApiResult {
            return ApiResult(t)
        }

    }

    override fun getLayoutId() = R.layout.layout_close_account
}
