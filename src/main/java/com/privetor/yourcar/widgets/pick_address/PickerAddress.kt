/*
 * Shows a two-level province and city picker and returns the chosen labels and values through a
 * callback. show() queues three steps: it loads the address JSON from the downloaded city file, or
 * from the bundled area.json asset when that is empty, then parses it into the cached lists, then
 * builds and opens the picker. Each step hands off by calling processNext, but the parse step
 * toasts instead when parsing fails. jsonStr and both lists live in this singleton, so later calls
 * skip loading and parsing.
 */
package com.privetor.yourcar.widgets.pick_address

import android.graphics.Color
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ResourceUtils
import app.base.ui.IBaseView
import app.util2.DialogQueue as ActionQueue
import app.util2.CityInfoHelp
import app.util.putString
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import org.json.JSONArray
import java.io.File

object PickerAddress {

    /**
     * Empty means not loaded yet; once it holds text, it is never reloaded while the process
     * lives.
     */
    private var jsonStr: String = ""
    private var option1Items: ArrayList<AddressModel> = ArrayList()
    /**
     * Parallel to option1Items: entry i holds the cities of province i, indexed as
     * [options1][option2] by the picker and the select listener.
     */
    private var option2Items: ArrayList<ArrayList<AddressModel>> = ArrayList()


    /**
     * This appends to the cached lists; a parse that throws partway clears them, so the next show
     * parses again instead of using a partial list.
     */
    private fun parseData(json: String): Boolean {
        try {
            val objectArray = JSONArray(json)
            val gson = Gson()
            var i = 0
            val arrayLength = objectArray.length()
            while (i < arrayLength) {
                val beanP = gson.fromJson<AddressBean>(objectArray.optJSONObject(i).toString(), AddressBean::class.java)

                val itemP = AddressModel()
                itemP.label = beanP.label
                itemP.value = beanP.value

                option1Items.add(itemP)

                val item2 = ArrayList<AddressModel>()

                for (beanC in beanP.children) {
                    val addressModel = AddressModel()
                    addressModel.label = beanC.label
                    addressModel.value = beanC.value
                    item2.add(addressModel)
                }

                // Added even when children is empty, so both lists keep the same length.
                option2Items.add(item2)

                i++
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            option1Items.clear()
            option2Items.clear()
        }

        return false
    }


    fun show(mView: IBaseView, callback: OnPickAddressResultCallback) {
        ActionQueue().enqueue { dq ->
            if (jsonStr.isEmpty()) {
                // A missing or unreadable file gives null, which becomes empty and falls through
                // to the asset.
                jsonStr = FileIOUtils.readFile2String(File(CityInfoHelp.CITY_INFO_PATH)) ?: ""
                if (jsonStr.isEmpty()) {
                    mView.activity()?.putString("cache_city_version", "")//地址json为空 清空标识符 改用内置地址数据
                    jsonStr = ResourceUtils.readAssets2String("area.json")
                }
                dq.processNext()
            } else {
                dq.processNext()
            }
        }.enqueue { dq ->
            if (option1Items.isEmpty() || option2Items.isEmpty()) {
                if (parseData(jsonStr)) {
                    dq.processNext()
                } else {
                    // processNext is not called here, so the picker step never runs.
                    mView.toast("网络开小差儿")
                }
            } else {
                dq.processNext()
            }
        }.enqueue { dq ->

            val pvOptions = OptionsPickerBuilder(mView.activity(), OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                //二级数据所在的list size =1 时只输出一级标题
                val tx: String
                val prov_id: String = option1Items[options1].value
                val city_id: String = option2Items[options1][option2].value
                // A province with a single city yields just the province label, e.g. "A" rather
                // than "A-B", while city_id still comes from that one entry.
                if (option2Items.get(options1).size == 1) {
                    tx = option1Items[options1].label
                } else {
                    tx = (option1Items[options1].label
                            + "-"
                            + option2Items[options1][option2].label)
                }
                callback.onResult(tx, prov_id, city_id)
            })
                .setTitleText("请选择家乡")
                .setTitleColor(Color.parseColor("#666666"))
                .setSubmitColor(Color.parseColor("#FF6600"))
                .build<AddressModel>()

            pvOptions.setPicker(option1Items, option2Items as List<List<AddressModel>>)//二级选择器
            pvOptions.show()

        }.start()
    }


    interface OnPickAddressResultCallback {
        fun onResult(address: String, prov_id: String, city_id: String)
    }
}
