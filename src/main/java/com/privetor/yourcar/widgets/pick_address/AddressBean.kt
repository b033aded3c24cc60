/*
 * Recursive label/value tree read from area.json, plus a selector item whose text is its label.
 */
package com.privetor.yourcar.widgets.pick_address

/**
 * 地址 json(area.json)里的一项:省或市
 */
class AddressBean(
    val label: String = "",
    val value: String = "",
    val children: List<AddressBean> = emptyList()
)

/**
 * 选择器里显示的一项
 */
class AddressModel {
    var label: String = ""
    var value: String = ""

    override fun toString(): String = label
}
