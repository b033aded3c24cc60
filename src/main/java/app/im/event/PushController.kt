/*
 * Sets up push messaging through the Umeng SDK and ties the device's push alias to the logged-in
 * user. Constructing the class stores the instance in the companion `controller` and configures
 * Umeng and the social platform keys. initUmengPush then registers the device; on success it
 * stores deviceToken and calls openMessage, whose own success calls addAlias. closeMessage runs
 * the reverse path: it disables push and then deletes the alias. Notification clicks and incoming
 * messages are passed to ImPushHelper along with their extra map.
 */
package app.im.event

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.privetor.yourcar.YourCarApp
import com.privetor.yourcar.data.Constant
import app.login.helper.LoginHelper
import app.util.isNull
import app.util.isNullStr
import app.util.json.isWildcard
import app.util.json.removeTypeWildcards
import com.privetor.yourcar.module.message.ImPushHelper
import app.util2.BlankUtil
import app.util2.UserInfo
import com.ralrevel.pushchannelinit.PushReflect
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.imsdk.session.SessionWrapper
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengCallback
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.umeng.message.inapp.InAppMessageManager
import com.umeng.message.tag.TagManager
import com.umeng.socialize.PlatformConfig
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.HashMap

class PushController internal constructor(ctx: Context) {
    /**
     * The application context is kept so the static controller doesn't hold on to an Activity.
     */
    private val appContext = ctx.applicationContext

    /**
     * Parses a JSON string array into tags. For example, ["a","b"] deletes and then re-adds the
     * tags a and b. A string that isNullStr reports as empty returns before anything happens.
     */
    private fun unmengRegister(s: String?) {
        if (s.isNullStr()) {
            return
        }
        val gson = Gson()
        val type = object : TypeToken<Array<String>>() {}.type
        var rawType: Type?
        if (type is ParameterizedType && type.isWildcard()) {
            rawType = type.rawType
        } else {
            rawType = type.removeTypeWildcards()
        }
        val info: Array<String> = gson.fromJson(s!!, rawType)


        val pushAgent: PushAgent = PushAgent.getInstance(appContext)

        pushAgent.tagManager.deleteTags(TagManager.TCallBack { isSuccess, result ->
            Log.d("pushAgent.tagManager", isSuccess.toString() + ":" + result)
        }, *info)
        pushAgent.tagManager.addTags(TagManager.TCallBack { isSuccess, result ->
            Log.d("pushAgent.tagManager", isSuccess.toString() + ":" + result)
        }, *info)

    }


    private fun init() {
        // The channel id from Constant is passed to UMConfigure as the channel.
        val channelId: String = Constant.getChannelId(appContext)
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(appContext, "YOUR_UMENG_APP_KEY", channelId, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET")

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com")
    }

    /**
     * The alias type "DEFAULT" matches the one used in addAlias, so this removes the same alias. A
     * blank user id skips the call.
     */
    fun deleteAlias() {
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)
        val id: String = UserInfo.userId
        if (!BlankUtil.isBlank(id)) {
            pushAgent.deleteAlias(id, "DEFAULT") { isSuccess, message ->
                Log.e(TAG, "onMessage: " + isSuccess + "s " + message)
            }
        }
    }

    /**
     * Passes the fixed ids and keys, together with the app instance, on to PushReflect.
     */
    fun initPushChannel() {
        PushReflect.initPushChannel(9659L, 9660L, 9674L, 9675L, YourCarApp.getInstance(), "YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY", "YOUR_PUSH_KEY", "YOUR_PUSH_SECRET")
    }

    fun initUmengPush() {
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)

        InAppMessageManager.getInstance(appContext).setInAppMsgDebugMode(false)

        pushAgent.pushCheck = true
        //注册推送服务 每次调用register方法都会回调该接口
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onFailure(s: String?, s1: String?) {
                Log.i(TAG, "register failed: " + s + " " + s1)
            }

            override fun onSuccess(s: String?) {
                Log.e(TAG, "device token: $s");
                // The token is kept in the companion object, so it can be read without holding
                // this instance.
                deviceToken = s
                // Enabling push and adding the alias happen only after registration succeeds.
                openMessage()
            }
        })
        pushAgent.onAppStart()
        //设置点击通知的展示
        pushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
            override fun dealWithCustomAction(context: Context?, message: UMessage?) {
                // A null context ends the handler, which skips the click routing.
                if (context.isNull()) {
                    return
                }
                // The login state is passed along so the helper can route the click differently
                // for logged-in and logged-out users.
                ImPushHelper.handlePushParams(context!!, message!!.extra as HashMap<String, String>, LoginHelper.isLogin(context))
            }
        }
        pushAgent.messageHandler = object : UmengMessageHandler() {
            override fun handleMessage(context: Context, uMessage: UMessage) {
                // The superclass runs its default handling before the extra map is sent on.
                super.handleMessage(context, uMessage)
                ImPushHelper.onMessageReceived(context, uMessage.extra as HashMap<String, String>)

            }
        }


        pushAgent.displayNotificationNumber = 0
        // Vendor channels are initialised only when SessionWrapper reports the main process.
        if (SessionWrapper.isMainProcess(appContext)) {
            initPushChannel()
        }
    }

    fun openMessage() {

        PushAgent.getInstance(appContext).enable(object : IUmengCallback {
            override fun onFailure(s: String, s1: String) {
                Log.i(TAG, "enable: onFailure")
            }

            override fun onSuccess() {
                Log.i(TAG, "enable: onSuccess")
                // The alias is attached only once push is enabled.
                addAlias()

            }
        })

    }


    /**
     * Requires both a non-blank user id and a logged-in state. If it is called before login it
     * does nothing, so it has to be called again afterwards.
     */
    fun addAlias() {
        val pushAgent: PushAgent = PushAgent.getInstance(appContext)
        val id: String = UserInfo.userId
        if (!BlankUtil.isBlank(id) && LoginHelper.isLogin(appContext)) {
            pushAgent.addAlias(id, "DEFAULT") { isSuccess, message ->
                Log.e(TAG, "onMessage: " + isSuccess + "s " + message)
            }
        }
    }

    fun closeMessage() {
        // The alias is removed only after disabling succeeds. A failure leaves the alias in place.
        PushAgent.getInstance(appContext).disable(object : IUmengCallback {
            override fun onFailure(s: String, s1: String) {
                Log.i(TAG, "disable: onFailure")
            }

            override fun onSuccess() {
                deleteAlias()

            }
        })
    }

    companion object {
        const val TAG = "PushController"

        @SuppressLint("StaticFieldLeak")
        lateinit var controller: PushController
        /**
         * Starts as an empty string and becomes whatever token the register callback supplies,
         * which may be null.
         */
        var deviceToken: String? = ""
    }

    /**
     * Initialisers run in declaration order, so appContext is already set when init() uses it.
     */
    init {
        controller = this
        init()
    }
}
