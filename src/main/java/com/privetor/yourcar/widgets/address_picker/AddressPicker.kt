/*
 * Reads a province, city and district tree from the area.json asset, caches it, and feeds one
 * level at a time to an AddressSelector as AddressBean lists. getProvinceData lists the top level.
 * getCityData finds a province by its value, lists that province's children and sets
 * isMunicipality. getDistData searches every province's children for the city id and lists that
 * city's children. The parsed tree and isMunicipality are shared object state, so isMunicipality
 * reflects only the latest getCityData call.
 */
package com.privetor.yourcar.widgets.address_picker

import app.base.ui.IBaseView as BaseView
import com.privetor.yourcar.widgets.address_picker.address_selector.AddressSelector
import org.json.JSONArray
import org.json.JSONObject

/**
 * 三级地址(省→市→区)的数据,取自 assets/area.json([{label,value,children:[...]}])
 */
object AddressPicker {

    /** 直辖市:省下只有一个同名的市,结果里不再重复省名 */
    var isMunicipality: Boolean = false

    /**
     * Stays null until a read succeeds, so a failed or skipped read is tried again on the next
     * call.
     */
    private var areas: JSONArray? = null

    private fun areas(mView: BaseView): JSONArray? {
        if (areas == null) {
            try {
                // With no activity the chain yields null and the next line returns null without
                // caching anything; use closes the reader after readText.
                val json = mView.activity()?.assets?.open("area.json")?.bufferedReader()?.use { it.readText() }
                areas = JSONArray(json ?: return null)
            } catch (e: Exception) {
                // A failed open or parse goes to ProvinceLoadErrorConsumer, and the method then
                // returns the still-null cache.
                ProvinceLoadErrorConsumer(mView).accept(e)
            }
        }
        return areas
    }

    /**
     * A null array gives an empty list; entries that are not objects are skipped, and a missing
     * label or value becomes "" through optString.
     */
    private fun toBeans(array: JSONArray?): List<AddressBean> {
        val list = ArrayList<AddressBean>()
        for (i in 0 until (array?.length() ?: 0)) {
            // The loop runs only when array is non-null, so the !! cannot throw here.
            val item = array!!.optJSONObject(i) ?: continue
            list.add(AddressBean(item.optString("label"), item.optString("value")))
        }
        return list
    }

    /**
     * Returns the first object whose value string equals id; optString never returns null, so a
     * null id matches nothing.
     */
    private fun find(array: JSONArray?, id: String?): JSONObject? {
        for (i in 0 until (array?.length() ?: 0)) {
            val item = array!!.optJSONObject(i) ?: continue
            if (item.optString("value") == id) return item
        }
        return null
    }

    fun getProvinceData(mView: BaseView, selector: AddressSelector) {
        selector.setCities(toBeans(areas(mView)))
    }

    fun getCityData(provId: String?, mView: BaseView, selector: AddressSelector) {
        val prov = find(areas(mView), provId)
        val cities = prov?.optJSONArray("children")
        // For example, a province labelled X whose only child is also labelled X gives true, while
        // two children or an unknown provId give false.
        isMunicipality = cities?.length() == 1 && cities.optJSONObject(0)?.optString("label") == prov.optString("label")
        selector.setCities(toBeans(cities))
    }

    fun getDistData(cityId: String?, mView: BaseView, selector: AddressSelector) {
        // Without a loaded tree the method returns early and the selector keeps its previous list.
        val all = areas(mView) ?: return
        for (i in 0 until all.length()) {
            val city = find(all.optJSONObject(i)?.optJSONArray("children"), cityId) ?: continue
            selector.setCities(toBeans(city.optJSONArray("children")))
            return
        }
        // No province held the city id, so the list is cleared.
        selector.setCities(emptyList())
    }

    interface OnAddressPickResultCallback {
        fun onResult(address: String, provId: String?, cityId: String?, distId: String)
    }
}
