/*
 * Serializable model of a recognition result. It holds brand and series ids and names, the price
 * range as strings, the plate number, and the users linked to that car. Every field is a nullable
 * var that defaults to null.
 */
package com.privetor.yourcar.module.post_moment.data

import java.io.Serializable

/**
 * 识别结果：车型、车牌和这辆车的车主（api/app/v1/pic-user 的 data）
 */
data class CarInfo(
        var brand_id: String? = null,
        var brand_name: String? = null,
        var series_id: String? = null,
        var series_name: String? = null,
        var series_low_price: String? = null,
        var series_high_price: String? = null,
        var car_number: String? = null,
        var user: List<User>? = null
) : Serializable {

    /**
     * One linked user, Serializable like its parent so the whole object graph can be serialized.
     */
    data class User(
            var id: String? = null,
            var avatar: String? = null,
            var nickname: String? = null,
            var sex: Int? = null,
            var age: Int? = null,
            var car_name: String? = null,
            var car_no: String? = null,
            var signature: String? = null,
            var distance: String? = null
    ) : Serializable
}
