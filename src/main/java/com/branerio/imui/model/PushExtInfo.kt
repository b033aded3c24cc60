/*
 * Mutable sender details from push ext. Only the constructor fields take part in equals, hashCode
 * and copy; face_url and conversation_type do not.
 */
package com.branerio.imui.model

/**
 * 离线推送 ext 中携带的发送者信息（JSON）。
 */
data class PushExtInfo(
        var identifier: String = "",
        var nick_name: String = "",
        var user_type: Int = 1,
        var platform: PlatformBean? = null
) {
    var face_url: String? = null
    var conversation_type: Int = 1

    data class PlatformBean(var device_id: String? = null, var uuid: String? = null)
}
