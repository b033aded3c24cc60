/*
 * Routes a tapped push. With no url it opens the message tab, reusing MainActivity when that is
 * the caller. Otherwise it navigates through Router, logging in first when need_login is true and
 * the user is not logged in. onMessageReceived only posts refresh events for messages and orders.
 */
package com.privetor.yourcar.module.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.login.helper.LoginHelper
import com.chenenyu.router.Router
import com.privetor.yourcar.data.event.UpdateOrderListEvent
import com.privetor.yourcar.module.MainActivity
import org.greenrobot.eventbus.EventBus

/**
 * 友盟推送的处理。推送的 extra 里：url 为要打开的页面（路由地址），need_login 为 "true" 时先登录；
 * 没有 url 的推送打开消息页。这两个键由本应用与后端约定。
 */
object ImPushHelper {

    fun handlePushParams(context: Context, params: Map<String, CharSequence>, isLoggedIn: Boolean) {
        val url = params["url"]?.toString()
        if (url.isNullOrBlank()) {
            if (context is MainActivity) {
                context.showTab("msg")
            } else {
                context.startActivity(Intent(context, MainActivity::class.java).putExtra("jump", "msg").apply {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
            return
        }
        // need_login must be exactly the string true; any other value routes directly.
        if (params["need_login"]?.toString() == "true" && !isLoggedIn) {
            LoginHelper.loginAfterWith(context) { Router.build(url).go(context) }
        } else {
            Router.build(url).go(context)
        }
    }

    /** 收到推送：消息页重新加载 */
    fun onMessageReceived(context: Context, params: Map<String, String>) {
        // Both events are posted for every received push; params is not read.
        EventBus.getDefault().post(UpdateMsgEvent())
        EventBus.getDefault().post(UpdateOrderListEvent())
    }
}
