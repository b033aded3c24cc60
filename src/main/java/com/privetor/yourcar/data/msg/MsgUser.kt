/*
 * Mutable search result; sex defaults to 0, while age and the text fields may be null.
 */
package com.privetor.yourcar.data.msg

/** 搜索到的用户（search-user 的 data.list） */
class MsgUser {
    var id: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var sex: Int = 0
    var age: Int? = null
    var car_name: String? = null
    var car_no: String? = null
    var signature: String? = null
}
