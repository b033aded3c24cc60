/*
 * Selector entry holding a name and an id; a null name is shown as the text "null".
 */
package com.privetor.yourcar.widgets.address_picker

import com.privetor.yourcar.widgets.address_picker.address_selector.CityInterface

/**
 * 三级地址选择器里的一项
 */
class AddressBean(val name: Any?, val id: Any?) : CityInterface {
    override fun getCityName(): String = name.toString()
}
