/*
 * Serializable, mutable profile record in which every field is nullable and starts as null,
 * including region ids, follow state and the list of cars.
 */
package com.privetor.yourcar.data.user_info

import java.io.Serializable

/**
 * 用户资料(api/app/v1/user-info 的 data)
 */
class UserBasicInfo : Serializable {
    var id: String? = null
    var avatar: String? = null
    var avatarArtwork: String? = null
    var nickname: String? = null
    var sex: Int? = null
    var age: Int? = null
    var birthday: String? = null
    var signature: String? = null
    var constellation: String? = null
    var ycNo: String? = null
    var registerDate: String? = null
    var provName: String? = null
    var cityName: String? = null
    var provId: Int? = null
    var cityId: Int? = null
    var distId: Int? = null
    /** 1 已关注 */
    var isFollowed: Int? = null
    /**
     * Both the list and its entries may be null.
     */
    var carInfo: List<CarInfo?>? = null

    class CarInfo : Serializable {
        var carName: String? = null
        var carNo: String? = null
    }
}
