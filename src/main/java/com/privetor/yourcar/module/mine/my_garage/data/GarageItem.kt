package com.privetor.yourcar.module.mine.my_garage.data

import java.io.Serializable

/**
 * 车库里的一辆车(api/app/v1/garage 的 data.list)
 */
data class GarageItem(
    val id: String? = null,
    val car_img_url: String? = null,
    val vehicle_license_uri: String? = null,
    val series_id: String? = null,
    val brand_id: String? = null,
    val car_name: String? = null,
    /** 1 认证中, 2 已认证, 3 未通过 */
    val certification_status: Int? = null
) : Serializable

/**
 * api/app/v1/garage 的 data
 */
data class GarageInfo(val list: List<GarageItem>? = null)
