package com.privetor.yourcar.module.mine

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.module.webview.SimpleWebViewActivity
import app.util2.CommonDialogBuilder
import app.util2.UrlConfig
import app.permission.PermissionRequest
import com.blankj.utilcode.util.PhoneUtils
import kotlinx.android.synthetic.main.layout_about_us.*
import org.jetbrains.anko.startActivity
import java.util.Calendar

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.layout_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("关于我们")

        val appName = about_us_app_name

        appName.text = "Your车 v" + "1.1.2"

        about_rate.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // The market scheme needs an installed store app to handle it. With none,
                // startActivity throws ActivityNotFoundException, which is caught to show a toast
                // instead of crashing.
                intent.data = Uri.parse("market://details?id=$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (ane: ActivityNotFoundException) {
                showToast("您的手机未检测到应用商店，无法评分")
            }
        }

        about_user_protocol.setOnClickListener {
            val userProtocols = UrlConfig.getUserProtocolUrl()
            // A null or empty URL stops here with a toast, so the web view is never opened without
            // a usable "url" extra.
            if (userProtocols.isNullOrEmpty()) {
                showToast("网络开小差儿")
                return@setOnClickListener
            }
            startActivity<SimpleWebViewActivity>("url" to userProtocols)
        }
        about_privacy_protocol.setOnClickListener {
            val privacyProtocols = UrlConfig.getPrivacyProtocolUrl()
            if (privacyProtocols.isNullOrEmpty()) {
                showToast("网络开小差儿")
                return@setOnClickListener
            }
            startActivity<SimpleWebViewActivity>("url" to privacyProtocols)
        }
        // The label gets the number once during setup, while the click handler reads it again, so
        // the dialog reflects the value at click time.
        about_contact_us.tv_content.text = UrlConfig.getServicePhone()
        about_contact_us.setOnClickListener {
            val customerPhone = UrlConfig.getServicePhone()
            CommonDialogBuilder(this)
                    .setTitle("联系我们")
                    .setMessage("确定拨打${customerPhone}吗？")
                    .setPositiveListener {
                        // dial only once the call permission is granted; a denial is ignored
                        PermissionRequest.request(this, Manifest.permission.CALL_PHONE).check({
                            PhoneUtils.dial(customerPhone)
                        }, {})
                    }.build().show()

        }

        // The year comes from the device clock at setup time rather than from a fixed value.
        val year = "©${Calendar.getInstance().get(Calendar.YEAR)}"
        val company = "$year 演示企业"
        about_company_name.text = company
    }


}
