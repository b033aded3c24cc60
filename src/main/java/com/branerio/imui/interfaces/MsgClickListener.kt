/*
 * Single-method hook receiving the tapped view and its message.
 */
package com.branerio.imui.interfaces

import android.view.View

interface MsgClickListener {
    /** 返回 true 表示已处理，列表不再处理这次点击 */
    fun onMsgClick(view: View, msg: IimMsg): Boolean
}
