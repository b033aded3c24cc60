/*
 * setOfflinePushToken passes context and token to offlinePush, doing nothing while that callback
 * is null.
 */
package com.privetor.huaweipush

import android.content.Context

object HuaWeiPushConfig {
    var offlinePush: ((context: Context?, token: String?) -> Unit)? = null

    fun setOfflinePushToken(context: Context?, token: String?) {
        offlinePush?.invoke(context, token)
    }
}
