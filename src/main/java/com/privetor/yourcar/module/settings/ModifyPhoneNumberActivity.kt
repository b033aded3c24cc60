/*
 * Changes the account's mobile number with the sendCode and postCode extensions from the login
 * screen. It validates the same phone and code fields and posts them to api/app/v1/change-mobile.
 * On success it saves the returned data to UserInfo and closes.
 */
package com.privetor.yourcar.module.settings

import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.base.ui.BaseActivity
import app.util2.ApiResult
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.module.login.postCode
import com.privetor.yourcar.module.login.sendCode

/**
 * 更换手机号：新手机号 + 短信验证码
 */
class ModifyPhoneNumberActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_modify_phone_number

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("更换手机号")
        // The code is requested for the new number typed in the phone field.
        findViewById<View>(R.id.tv_get_code).setOnClickListener { sendCode(phone()) }
        findViewById<View>(R.id.tv_save).setOnClickListener { save() }
    }

    private fun phone() = findViewById<EditText>(R.id.et_phone).text.toString().trim()

    private fun save() {
        postCode("api/app/v1/change-mobile", "网络连接已断开") {
            val result = ApiResult(it)
            // When showFailureToast returns false, nothing is saved and the screen stays open.
            if (!result.showFailureToast(this)) return@postCode
            // 返回的 {mobile} 存入用户信息，账号与安全页 onResume 时显示新号码
            UserInfo.saveUserInfo(result.data)
            showToast("手机号已更换")
            finish()
        }
    }
}
