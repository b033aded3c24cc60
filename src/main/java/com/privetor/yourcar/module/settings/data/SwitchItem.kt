package com.privetor.yourcar.module.settings.data

/**
 * 隐私开关：type 1 车牌，2 动态
 */
data class SwitchItem(val type: Int = 0, val value: Boolean? = null)
