package com.privetor.yourcar.data

/**
 * 位置列表的一项：地点名和地址
 */
data class LocationBean(val name: String?, val address: String?)
