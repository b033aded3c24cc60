/*
 * Picks one phone vendor's push channel from Build.BRAND or Build.MANUFACTURER, registers it
 * through reflection, and passes tokens that reach it on to the Tencent IM SDK as offline push
 * tokens. initPushChannel calls one of the private *ChannelReflect methods. Each of those stores a
 * Kotlin lambda in a static offlinePush field and then calls the vendor's static register method,
 * so the field is filled before registration starts. When called with a context and token, the
 * lambda runs setTIMOfflinePush, which builds a TIMOfflinePushToken and gives it to TIMManager
 * with a logging proxy callback. getPushMsg reads the "ext" payload of a received push in the
 * layout used by the current device's channel.
 */
package com.ralrevel.pushchannelinit

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Arrays
import org.json.JSONObject

object PushReflect {


    private fun huaweiChannelReflect(huaweiPushId: Long, application: Application) {
        try {
            val huaweiPushConfigClass = Class.forName("com.privetor.huaweipush.HuaWeiPushConfig")
            val field = huaweiPushConfigClass.getDeclaredField("offlinePush")
            field.isAccessible = true
            // The context check resolves to Any?.notNull, but the token check resolves to
            // String?.notNull, so a blank token or the text "null" is dropped as well as a null
            // one. Passing null to set works only because offlinePush is read as a static field.
            field.set(null, { context: Context?, token: String? -> if (context.notNull() && token.notNull()) setTIMOfflinePush(context!!, huaweiPushId, token!!) })
            val huaweiRegister = Class.forName("org.android.agoo.huawei.HuaWeiRegister")
            val methodRegister = huaweiRegister.getMethod("register", Application::class.java)
            // Any reflective failure, whether a missing class, field or method or an exception
            // thrown inside register, is logged and swallowed, so push is simply left
            // unconfigured.
            methodRegister.invoke(null, application)
        } catch (e: Exception) {
            Log.e("ChannelReflect", "huawei failure")
            e.printStackTrace()
        }

    }

    private fun oppoChannelReflect(oppoPushId: Long, appContext: Context, oppoKey: String, oppoSecret: String) {
        try {
            val oppoPushConfigClass = Class.forName("com.privetor.oppopush.OppoPushConfig")
            val field = oppoPushConfigClass.getDeclaredField("offlinePush")
            field.isAccessible = true
            field.set(null, { context: Context?, token: String? -> if (context.notNull() && token.notNull()) setTIMOfflinePush(context!!, oppoPushId, token!!) })
            val oppoRegisterGroup = Class.forName("com.privetor.oppopush.OppoRegisterGroup")
            val methodRegister = oppoRegisterGroup.getMethod("register", Context::class.java, String::class.java, String::class.java)
            methodRegister.invoke(null, appContext, oppoKey, oppoSecret)
        } catch (e: Exception) {
            Log.e("ChannelReflect", "oppo failure")
            e.printStackTrace()
        }

    }

    private fun setTIMOfflinePush(context: Context, pushId: Long, token: String) {
        /*context is unused  */

        try {
            val timOfflinePushTokenClass = Class.forName("com.tencent.imsdk.TIMOfflinePushToken")
            // java.lang.Long.TYPE selects the constructor that takes a primitive long, and
            // newInstance unboxes pushId to fit it.
            val constructor = timOfflinePushTokenClass.getConstructor(java.lang.Long.TYPE, String::class.java)
            val pushToken = constructor.newInstance(pushId, token)
            val timManagerClass = Class.forName("com.tencent.imsdk.TIMManager")
            val instance = timManagerClass.getMethod("getInstance").invoke(null)
            val timCallBack = Class.forName("com.tencent.imsdk.TIMCallBack")
            val setTokenFunction = timManagerClass.getMethod("setOfflinePushToken", timOfflinePushTokenClass, timCallBack)
            // TIMCallBack is only known at runtime, so a dynamic Proxy implements it and sends
            // every callback method to TIMCallBackHandler.
            val callback = Proxy.newProxyInstance(this.javaClass.classLoader, arrayOf(timCallBack), TIMCallBackHandler())
            setTokenFunction.invoke(instance, pushToken, callback)
        } catch (e: Exception) {
            Log.e("ChannelReflect", "offline failure")
            e.printStackTrace()
        }

    }


    private fun vivoChannelReflect(vivoPushId: Long, appContext: Context) {
        try {
            val vivoPushConfigClass = Class.forName("com.privetor.vivopush.VivoPushConfig")
            val field = vivoPushConfigClass.getDeclaredField("offlinePush")
            field.isAccessible = true
            field.set(null, { context: Context?, token: String? -> if (context.notNull() && token.notNull()) setTIMOfflinePush(context!!, vivoPushId, token!!) })
            val vivoRegisterGroup = Class.forName("com.privetor.vivopush.VivoRegisterGroup")
            val methodRegister = vivoRegisterGroup.getMethod("register", Context::class.java)
            methodRegister.invoke(null, appContext)
        } catch (e: Exception) {
            Log.e("ChannelReflect", "vivo failure")
            e.printStackTrace()
        }

    }

    private fun xiaomiChannelReflect(xiaomiPushId: Long, appContext: Context, xiaomiId: String, xiaomiKey: String) {
        try {
            val xiaomiPushConfigClass = Class.forName("com.privetor.xiaomipush.XiaoMiPushConfig")
            val field = xiaomiPushConfigClass.getDeclaredField("offlinePush")
            field.isAccessible = true
            field.set(null, { context: Context?, token: String? -> if (context.notNull() && token.notNull()) setTIMOfflinePush(context!!, xiaomiPushId, token!!) })
            val miPushRegistar = Class.forName("org.android.agoo.xiaomi.MiPushRegistar")
            val methodRegister = miPushRegistar.getMethod("register", Context::class.java, String::class.java, String::class.java)
            methodRegister.invoke(null, appContext, xiaomiId, xiaomiKey)
        } catch (e: Exception) {
            Log.e("ChannelReflect", "xiaomi failure")
            e.printStackTrace()
        }

    }
    /**
     * Logs each callback as the method name and its arguments. For example, a method m called with
     * 1 and "x" logs "m:[1, x]", and one with no arguments logs "m:null". It returns null, which
     * suits methods declared void.
     */
    class TIMCallBackHandler : InvocationHandler {
        override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
            Log.e("ChannelReflect","${method?.name.orEmpty()}:${Arrays.toString(args)}")
            return null
        }
    }

    /**
     * Returns the push's "ext" text, taking it from the source used by the first brand that
     * matches, checked in the order vivo, Xiaomi, Huawei, Oppo. Any other brand, or a null result,
     * gives "".
     */
    fun getPushMsg(bundle: Bundle, intent: Intent): String {

        var extContent: String? = null
        if (isBrandVivo()) {// vivo推送
            // This channel delivers ext as an Intent extra, not inside the bundle.
            extContent = intent.getStringExtra("ext") as String
        } else if (isBrandXiaoMi()) {//小米推送
            // The bundle holds a serialized MiPushMessage under "key_message", and its private
            // extra map is read through reflection. This branch is not wrapped in try, so a
            // missing class or field propagates to the caller.
            val miPushMessageClass = Class.forName("com.xiaomi.mipush.sdk.MiPushMessage")
            val messageObject = bundle.getSerializable("key_message")
            val extraField = miPushMessageClass.getDeclaredField("extra")
            extraField.isAccessible = true
            val extra = extraField.get(messageObject) as HashMap<String, String>
            extContent = extra.get("ext") as String
        } else if(isBrandHuawei()){
            // Because String?.notNull is used here, a blank ext or the text "null" yields "" in
            // the same way as an absent one.
            if (bundle.getString("ext").notNull()) {
                extContent = bundle.get("ext") as String
            } else {
                extContent=""
            }

        } else if (isBrandOppo()) {  //oppo 推送 是内置 文本
            // The bundle is flattened to JSON: each value is a quoted string, or nested as it is when
            // it is a JSON object. For keys a=1 and ext={"k":"v"} the fold gives
            // {"a":"1","ext":{"k":"v"}, and then the comma is trimmed and } appended.
            extContent = JSONObject(
                bundle.keySet().fold(initial = "{", operation = { result, key ->
                    val value = bundle.get(key).toString()
                    result + JSONObject.quote(key) + ":" + (if (value.startsWith("{\"")) value else JSONObject.quote(value)) + ","
                }).run {
                    // Only an empty bundle leaves the fold at "{" with no trailing comma, which
                    // gives "{}". Reparsing through JSONObject and calling toString normalizes the
                    // text, and throws JSONException if a nested value copied unquoted is not
                    // valid JSON.
                    val formatStr = if (endsWith(",")) {
                        this.formatDeleteLatestComma()
                    } else {
                        this
                    }
                    """$formatStr}"""
                }
            ).toString()
        }
        Log.e("ChannelReflect","extContent:"+(extContent.orEmpty()))
       return extContent.orEmpty()
    }

    /**
     * Drops the last character. It is only called after endsWith(",") has succeeded, so the string
     * is never empty here.
     */
    private fun String.formatDeleteLatestComma(): String {
        return substring(0, this.length - 1)
    }

    /**
     * Plain null test. The String? overload below is chosen for String? receivers and is stricter.
     */
    fun Any?.notNull(): Boolean {
        return this != null
    }

    /**
     * 根据手机品牌初始化对应厂商的推送通道，收到厂商token后再设置给IM离线推送
     */
    fun initPushChannel(xiaomiPushId: Long, huaweiPushId: Long, vivoPushId: Long, oppoPushId: Long, application: Application, xiaomiId: String, xiaomiKey: String, oppoKey: String, oppoSecret: String) {

        // 判断设置消息推送回调
        if (isBrandXiaoMi()) {
            // At most one channel is registered, because the branches are exclusive and checked in
            // the order Xiaomi, Huawei, vivo, Oppo. A device that matches none registers nothing.
            // Every path except Huawei gets applicationContext, while Huawei's register takes the
            // Application itself.
            xiaomiChannelReflect(xiaomiPushId, application.applicationContext, xiaomiId, xiaomiKey)
        } else if (isBrandHuawei()) {
            huaweiChannelReflect(huaweiPushId, application)
        } else if (isBrandVivo()) {
            vivoChannelReflect(vivoPushId, application.applicationContext)
        } else if (isBrandOppo()) {
            oppoChannelReflect(oppoPushId, application.applicationContext, oppoKey, oppoSecret)
        }
    }

    /**
     * A device matches if either BRAND or MANUFACTURER equals the name, ignoring case. For
     * example, BRAND "HUAWEI" matches, and a null field simply fails to match.
     */
    fun isBrandHuawei(): Boolean {
        return "huawei".equals(Build.BRAND, ignoreCase = true) || "huawei".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    fun isBrandMeizu(): Boolean {
        return "meizu".equals(Build.BRAND, ignoreCase = true) || "meizu".equals(Build.MANUFACTURER, ignoreCase = true) || "22c4185e".equals(Build.BRAND, ignoreCase = true)
    }

    fun isBrandOppo(): Boolean {
        return "oppo".equals(Build.BRAND, ignoreCase = true) || "oppo".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    fun isBrandVivo(): Boolean {
        return "vivo".equals(Build.BRAND, ignoreCase = true) || "vivo".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    fun isBrandXiaoMi(): Boolean {
        return "xiaomi".equals(Build.BRAND, ignoreCase = true) || "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    fun String?.notNull(): Boolean {
        return !isNull()
    }
    /**
     * True for null, empty, whitespace-only text, or the literal string "null".
     */
    fun String?.isNull(): Boolean {
        return isNullOrBlank() || this == "null"||this==""
    }

}
