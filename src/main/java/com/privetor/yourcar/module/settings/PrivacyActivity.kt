/*
 * Lets the user view and flip two server-stored privacy switches and reach the black list.
 * loadData fetches the settings and sets each switch from the configs array by its type number. A
 * click on a switch sends only that type number to the change endpoint. The switch is flipped
 * locally only after the server answers without failure, so the screen follows the server's state
 * rather than the tap.
 */
package com.privetor.yourcar.module.settings

import android.os.Bundle
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util2.ApiResult
import app.util2.JsonUtils
import com.privetor.yourcar.module.settings.data.SwitchItem
import app.util.applySchedulersWithLoading
import com.privetor.yourcar.widgets.CoolSwitch
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_activity_privacy.*
import org.jetbrains.anko.startActivity

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.layout_activity_privacy

    override fun loadData() {
        val request = HttpUtil.Builder("api/app/v1/settings")
                .obGet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        applySchedulersWithLoading(request, loadingDialog)
                .map { ApiResult(it) }
                .subscribe({ result ->
                    if (!result.showFailureToast(this)) return@subscribe
                    if (result.data.isNullOrEmpty()) return@subscribe

                    // A missing configs field falls back to "[]", which gives an empty list and
                    // leaves both switches as they are.
                    val configs = JsonUtils.getString(result.data, "configs") ?: "[]"
                    val list = JsonUtils.fromJsonList<SwitchItem>(configs, object : TypeToken<List<SwitchItem>>() {}) as ArrayList<SwitchItem>
                    list.forEach {
                        // Type 1 drives privacy_switch_plate and type 2 drives
                        // privacy_switch_moments, and other types are ignored. Comparing with true
                        // turns a null value into off.
                        when (it.type) {
                            1 -> if (it.value == true) privacy_switch_plate.on() else privacy_switch_plate.off()
                            2 -> if (it.value == true) privacy_switch_moments.on() else privacy_switch_moments.off()
                        }
                    }

                }, {
                    showToast("网络连接已断开")
                })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("隐私")
        privacy_switch_plate.addOnClickListener { switchSettingStatus(1, privacy_switch_plate) }
        privacy_switch_moments.addOnClickListener { switchSettingStatus(2, privacy_switch_moments) }
        privacy_black_list.setOnClickListener { startActivity<BlackListActivity>() }
    }

    /**
     * Only the type is sent, not the new value, so the server decides the new state. The passed
     * switchButton is then toggled from its current isON.
     */
    private fun switchSettingStatus(type: Int, switchButton: CoolSwitch) {
        val request = HttpUtil.Builder("api/app/v1/change-setting")
                .param("type", type.toString())
                .obPost()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        applySchedulersWithLoading(request, loadingDialog)
                .map { ApiResult(it) }
                .subscribe({ result ->
                    if (!result.showFailureToast(this)) {
                        showToast(result.message)
                        return@subscribe
                    }
                    showToast(result.message)
                    if (switchButton.isON) switchButton.off() else switchButton.on()
                }, {
                    showToast("网络连接已断开")
                })
    }

}
