/*
 * Contracts for selector entries that supply a display name, and for item-pick callbacks.
 */
package com.privetor.yourcar.widgets.address_picker.address_selector

/**
 * 地址选择器里的一项(省、市或区)
 */
interface CityInterface {
    fun getCityName(): String
}

interface OnItemClickListener {
    fun itemClick(selector: AddressSelector?, city: CityInterface?, position: Int)
}
