package com.privetor.vivopush

import android.content.Context
import org.android.agoo.vivo.VivoRegister

/**
 * 注册 vivo 通道；注册 id 由 VivoPushMessageReceiverImpl.onReceiveRegId 收到后交给 IM 离线推送。
 */
object VivoRegisterGroup {
    @JvmStatic
    fun register(context: Context) {
        // No callback here, so the id reaches IM only via the receiver.
        VivoRegister.register(context)
    }
}
