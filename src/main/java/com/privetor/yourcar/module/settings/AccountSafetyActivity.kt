/*
 * Shows the account and security screen: the stored user ID and the phone number in ItemView rows,
 * with clicks that open the phone-change and account-closing screens.
 */
package com.privetor.yourcar.module.settings

import android.os.Bundle
import app.base.ui.BaseActivity
import app.util.getString
import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.widgets.ItemView
import org.jetbrains.anko.startActivity

class AccountSafetyActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("账号与安全")
        findViewById<ItemView>(R.id.safety_id).tv_content.text = getString(this, "user_yc_no", "")
        findViewById<ItemView>(R.id.safety_phone_num).setOnClickListener {
            startActivity<ModifyPhoneNumberActivity>()
        }
        findViewById<ItemView>(R.id.safety_id_erase).setOnClickListener {
            startActivity<CloseAccountActivity>()
        }
    }

    override fun getLayoutId()= R.layout.layout_account_safety

    override fun onResume() {
        super.onResume()
        // This is set here, not in initView, so the row is read again from UserInfo.mobile each
        // time the screen comes back to the front, for example after ModifyPhoneNumberActivity
        // finishes.
        findViewById<ItemView>(R.id.safety_phone_num).tv_content.text = UserInfo.mobile
    }
}
