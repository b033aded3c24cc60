/*
 * Calls OppoRegister.register with the app key and secret, and passes the id its callback delivers
 * to OppoPushConfig.setOfflinePushToken.
 */
package com.privetor.oppopush

import android.content.Context
import org.android.agoo.oppo.OppoRegister

/**
 * 注册 oppo 通道，拿到注册 id 后交给 IM 离线推送。
 */
object OppoRegisterGroup {
    @JvmStatic
    fun register(context: Context, appKey: String, appSecret: String) {
        OppoRegister.register(context, appKey, appSecret) { regId -> OppoPushConfig.setOfflinePushToken(context, regId) }
    }
}
