/*
 * Mutable list item with snake_case field names; every field is nullable except status, which
 * defaults to 0.
 */
package com.privetor.yourcar.data.msg

/** 动态消息（msg-moments 的 data.list） */
class MsgMoment {
    var record_id: String? = null
    var avatar: String? = null
    var content: String? = null
    var time: String? = null
    var moment_pic_url: String? = null
    var user_card_url: String? = null
    var url: String? = null
    var status: Int = 0
}
