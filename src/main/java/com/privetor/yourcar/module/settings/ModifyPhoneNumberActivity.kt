package com.privetor.yourcar.module.settings

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.base.ui.BaseActivity
import app.util.applySchedulersWithLoading
import app.util2.ApiResult
import app.util2.UserInfo
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import com.privetor.yourcar.module.login.sendCode

/**
 * 更换手机号：新手机号 + 短信验证码
 */
class ModifyPhoneNumberActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_modify_phone_number

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("更换手机号")
        findViewById<View>(R.id.tv_get_code).setOnClickListener { sendCode(phone()) }
        findViewById<View>(R.id.tv_save).setOnClickListener { save() }
    }

    private fun phone() = findViewById<EditText>(R.id.et_phone).text.toString().trim()

    private fun save() {
        val mobile = phone()
        val code = findViewById<EditText>(R.id.et_code).text.toString().trim()
        if (mobile.length != 11) {
            showToast("请输入正确的手机号")
            return
        }
        if (code.isEmpty()) {
            showToast("请输入验证码")
            return
        }
        HttpUtil.Builder("api/app/v1/change-mobile")
                .param("mobile", mobile)
                .param("code", code)
                .obPost()
                .applySchedulersWithLoading(loadingDialog)
                .subscribe({
                    val result = ApiResult(it)
                    if (!result.showFailureToast(this)) return@subscribe
                    // 返回的 {mobile} 存入用户信息，账号与安全页 onResume 时显示新号码
                    UserInfo.saveUserInfo(result.data)
                    showToast("手机号已更换")
                    finish()
                }, {
                    showToast("网络连接已断开")
                })
    }
}
