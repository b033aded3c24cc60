package com.privetor.yourcar.module.mine.my_debunk

import android.os.Bundle
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.module.home.FindFragment
import app.util2.UserInfo

class MyDebunkActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        toolbarView?.setTitle("我的吐槽")

        // The feed fragment is reused here, scoped to the signed-in user by passing UserInfo.userId.
        val debunkFragment = FindFragment.newInstance(UserInfo.userId)
        // Replace rather than add, so the container holds only one feed fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, debunkFragment).commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_debunk
    }
}
