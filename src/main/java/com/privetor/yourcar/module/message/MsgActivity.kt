/*
 * Hosts a MsgFragment in fl_container, titled from the "title" extra or the default text.
 */
package com.privetor.yourcar.module.message

import android.app.Activity
import android.os.Bundle
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.im.event.MsgFragment

/**
 *
 * 通知Activity
 */

class MsgActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_msg

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle(intent.getStringExtra("title")?:"通知")
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, MsgFragment().apply {
                    arguments = Bundle().apply {
                        // The key comes from the "business_key" extra, else the "keys" extra, else
                        // an empty string, so the fragment always gets a non-null value.
                        // MsgListActivity supplies business_key.
                        putString("business_key", intent.getStringExtra("business_key")
                                ?: intent.getStringExtra("keys") ?: "")
                        putString("no_msg", "暂时还没有消息哦")
                    }
                }, "")
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .commit()
    }


    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_OK)
    }

}
