/*
 * Popup config: a nullable show flag and a pop list that starts out empty.
 */
package com.privetor.yourcar.data.dialog

/**
 * 首页弹窗配置 (dialog-info 的 data)
 */
class DialogInfo {
    var show: Boolean? = null
    var pops: List<Pop> = emptyList()

    class Pop {
        var actionUrl: String? = null
        var picUrl: String? = null
    }
}
