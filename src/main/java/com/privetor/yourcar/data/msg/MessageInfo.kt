/*
 * Mutable row model: processType and processUrl default to empty strings instead of null, and
 * status defaults to 0.
 */
package com.privetor.yourcar.data.msg

/**
 * 通知列表的一行，由 msg-records 的 MessageBean 转换而来（MessageListResultBean.convertToMessageInfoList）。
 */
class MessageInfo {
    var id: String? = null
    var title: String? = null
    var url: String? = null
    var dateString: String? = null
    var processType: String = ""
    var processTag: String? = null
    var processUrl: String = ""
    var processKey: String? = null
    var picUrl: String? = null
    var content: String? = null
    var status: Int = 0
}
