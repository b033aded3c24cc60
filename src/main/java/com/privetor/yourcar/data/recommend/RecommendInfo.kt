/*
 * Serializable wrapper around an optional list of recommended users, each a mutable record whose
 * fields all start as null.
 */
package com.privetor.yourcar.data.recommend

import java.io.Serializable

/**
 * 推荐的人(api/app/v1/friends 的 data)
 */
data class RecommendInfo(val users: List<User>? = null) : Serializable {

    class User : Serializable {
        var id: String? = null
        var avatar: String? = null
        var nickname: String? = null
        var sex: Int? = null
        var age: Int? = null
        var carName: String? = null
        var carNo: String? = null
        var signature: String? = null
        var distance: String? = null
    }
}
