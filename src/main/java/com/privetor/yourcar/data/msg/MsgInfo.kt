/*
 * moments starts as an empty Moments, while notices may be null.
 */
package com.privetor.yourcar.data.msg

/** 消息中心（api/app/v1/msg）：动态消息汇总 + 各类通知 */
class MsgInfo {
    var moments: Moments = Moments()
    var notices: List<MsgKey>? = null
}
