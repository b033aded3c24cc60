/*
 * Keeps one pending login callback and drives the login screens around it. loginResult and
 * loginWith store the callback, then either fire it at once when a token exists or open a login
 * activity. afterLogin takes the server reply, saves the token, may pass through RegisterActivity,
 * then fires the stored callback and finishes the activity. release fires it with false on the
 * main thread. logout clears session state and installs a callback that reopens MainActivity or
 * finishes every activity. Only one callback is held, so a new call replaces an earlier unfired
 * one.
 */
package app.login.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.im.event.PushController
import app.im.login.IMLoginHelp
import app.util.StringUtil
import app.util.startActivityResult
import app.util2.ApiResult
import app.util2.UrlConfig
import app.util2.UserInfo
import app.util2.toast
import com.privetor.yourcar.module.MainActivity
import com.privetor.yourcar.module.im.ChatActivity
import com.privetor.yourcar.module.login.FlashLoginActivity
import com.privetor.yourcar.module.login.LoginActivity
import com.privetor.yourcar.module.register.RegisterActivity
import lib.core.activity.manager.AppManager
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.properties.Delegates

/**
 * 登陆结果回调，参数为是否已登陆
 */
typealias Callback = (Boolean) -> Unit

/**
 * 登陆流程管理类：
 */
object LoginHelper {

    /**
     * Whether a token existed at the last loginResult call; logout resets it to false.
     */
    var lastLogin = false
        private set

    /**
     * Observed only for logging, which shows the class name and hash of each new callback.
     */
    private var callback: Callback? by Delegates.observable<Callback?>(null) { _, oldValue, newValue ->
        if (newValue != null) {
            Log.i("LoginHelper", "callback: ${newValue.javaClass.name}@${Integer.toHexString(newValue.hashCode())}")
        } else if (oldValue != null) {
            Log.i("LoginHelper", "callback: null")
        }
    }

    /**
     * Lazy main-looper handler so that release delivers its false result on the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 开始登陆
     * @param context 可以为Activity 或者 Application
     */
    fun loginWith(context: Context, call: (() -> Unit)? = null) {
        // Wraps the action so it runs only on a true result; a false result, as from release,
        // drops it.
        val callback: Callback? = call?.let { action -> { finish: Boolean -> if (finish) action() } }
        // Unlike loginAfterWith, nothing happens when already logged in, so the action does not
        // run then.
        if (!isLogin(context)) {
            loginResult(context, callback)
        }
    }

    /**
     * 登陆操作
     * @param context 可以为Activity 或者 Application
     */
    fun loginResult(context: Context, call: Callback? = null) {
        lastLogin = isLogin(context)
        // Overwrites any earlier pending callback without invoking it.
        callback = call
        if (lastLogin) {
            performCallback(lastLogin)
        } else {
            context.startActivity(getLoginIntent(context))
        }
    }

    /**
     * 以未登陆的结果执行回调，并清除回调
     */
    fun release() {
        if (callback == null) {
            return
        }
        // Posted, so it runs later; a callback set again before then is the one that receives
        // false.
        handler.post { performCallback(false) }
    }

    /**
     * 退出登陆并打开登陆页
     */
    fun logout(context: Context) {
        if (!isLogin(context)) {
            return
        }
        ChatActivity.hasLoggedOut = true
        PushController.controller.deleteAlias()
        UserInfo.clear()
        IMLoginHelp.clearInfo(context)
        IMLoginHelp.logOut(object : IMLoginHelp.LoginOutCall {
            override fun onSuccess() {
            }

            override fun onFailure(msg: String) {
            }
        })
        LoginHelper.lastLogin = false
        val applicationContext = context.applicationContext
        // A true result restarts MainActivity in a new task from the application context; false
        // finishes all activities.
        callback = { isLoggedIn ->
            if (isLoggedIn) {
                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            } else {
                AppManager.finishAll()
            }
        }

        val intent = getLoginIntent(context)
        // CLEAR_TASK with NEW_TASK drops the current back stack so the login screen becomes the
        // task root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 登录/注册
     */
    @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
    )
    fun afterLogin(context: Activity, result: String) {
        val apiResult = ApiResult(result)
        // On failure only the message is shown and the pending callback is kept.
        if (!apiResult.success) {
            context.toast(apiResult.message)
            return
        }
        val action = {
            val applicationContext = context.applicationContext
            PushController.controller.initPushChannel()
            PushController.controller.addAlias()
            IMLoginHelp.loginIfNotLoggedIn(applicationContext)
            performCallback(isLogin(applicationContext))
            context.finish()
        }
        context.toast("登录成功")
        // The !! throws if a successful reply has no data.
        UserInfo.setToken(apiResult.data!!)

        // Both RegisterActivity results run the same action, so the callback fires either way.
        if (!UserInfo.needPassword) {
            //无需输入密码，直接登录成功
            action()
        } else {
            //等待输入密码
            context.startActivityResult<RegisterActivity>().start(
                    { action() },
                    { action() })
        }

    }

    /**
     *  是否已经登陆
     */
    fun isLogin(context: Context): Boolean {
        return StringUtil.isNotEmpty(UserInfo.token)
    }

    /**
     * 执行登陆流程，已登陆时直接回调
     */
    fun loginAfterWith(context: Context, call: (() -> Unit)? = null) {
        // Unlike loginWith, loginResult is called even when logged in, so the action runs at once.
        val callback: Callback? = call?.let { action -> { finish: Boolean -> if (finish) action() } }
        loginResult(context, callback)
    }

    /**
     * Cleared after invoking so each callback fires at most once.
     */
    private fun performCallback(isLoggedIn: Boolean) {
        callback?.invoke(isLoggedIn)
        callback = null
    }

    fun getLoginIntent(context: Context): Intent {
        // One-key login picks FlashLoginActivity; otherwise LoginActivity is opened with hasRight
        // set to false.
        val intent = if (UrlConfig.Urls.isOneKeyLoginEnabled()) Intent(context, FlashLoginActivity::class.java) else Intent(context, LoginActivity::class.java).putExtra("hasRight", false)
        // A non-activity context such as Application needs NEW_TASK to start an activity.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }
}
