/*
 * Settings hub that opens the account safety, permission and privacy screens and logs the user out
 * through the logout endpoint.
 */
package com.privetor.yourcar.module.settings

import android.os.Bundle
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util2.ApiResult
import app.login.helper.LoginHelper
import app.util.applySchedulersWithLoading
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_settings.*
import org.jetbrains.anko.startActivity

class SettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_settings

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("设置")
        settings_safety.setOnClickListener { startActivity<AccountSafetyActivity>() }
        settings_notify.setOnClickListener { startActivity<PermissionActivity>() }
        settings_privacy.setOnClickListener { startActivity<PrivacyActivity>() }
        settings_log_out.setOnClickListener { logOut() }
    }

    /**
     * LoginHelper.logout runs on a successful answer, on a server-reported failure and on a
     * network error, so the local session ends whatever the server replies. On the success path it
     * runs before showFailureToast is consulted.
     */
    private fun logOut() {
        val request = HttpUtil.Builder("api/app/v1/logout")
                .obPost()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        applySchedulersWithLoading(request, loadingDialog)
                .map { ApiResult(it) }
                .subscribe({ result ->
                    LoginHelper.logout(this)
                    if (!result.showFailureToast(this)) return@subscribe
                }, {
                    LoginHelper.logout(this)
                    showToast("网络连接已断开")
                })
    }

}
