/*
 * Serializable wrapper for an optional visitor list; each visitor is a mutable record whose fields
 * all start as null.
 */
package com.privetor.yourcar.data.reviewInfo

import java.io.Serializable

/**
 * 谁看过我(api/app/v1/visitor-history 的 data)
 */
data class ReviewInfo(val list: List<Visitor>? = null) : Serializable {

    class Visitor : Serializable {
        var id: String? = null
        var avatar: String? = null
        var nickname: String? = null
        var timestamp: String? = null
        var distance: String? = null
        var sex: Int? = null
        var age: Int? = null
    }
}
