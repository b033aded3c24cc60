/*
 * Ties the IM SDK to the backend. init registers activity lifecycle callbacks once, to know the
 * resumed Activity, and adds listeners that rebroadcast new and revoked messages on EventBus and
 * raise a notification for each new message. fetchChatUser resolves an app user id to an IM
 * identify and records the reverse mapping that reportAction later uses, and the blacklist calls
 * share post. userIds, resumed and RealMsg.peers are shared by all callers.
 */
package app.im.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.base.ui.IBaseView
import app.im.event.ResultMapper
import app.im.ui.RealMsg
import app.util.applySchedulers
import app.util.applySchedulersLifeLoading
import app.util.getString
import app.util2.JsonUtils
import app.util2.ToastUtil
import com.branerio.imui.model.PushExtInfo
import com.privetor.http.HttpUtil
import com.privetor.yourcar.module.im.ChatActivity
import com.privetor.yourcar.module.mine.AnonymousReportActivity
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMMessageRevokedListener
import org.greenrobot.eventbus.EventBus

/**
 * 私聊前取对方的 IM 账号、拉黑/取消拉黑/查询拉黑、举报，以及 IM 新消息/撤回的监听。
 * 后端：chat-user(user_id, from) -> {identify, nickname, avatar}；black-add / black-remove(identify)；
 * black-status(identify) -> {status: 0|1}。
 */
object IMBlacklistHelper {
    /** identify -> 应用里的 user_id，用来打开主页、举报 */
    private val userIds = HashMap<String, String>()
    /**
     * The Activity currently in front, kept by the lifecycle callbacks; it is null between a pause
     * and the next resume, which notify treats as the app being in the background.
     */
    private var resumed: Activity? = null
    private var appContext: Context? = null
    /**
     * Set once the callbacks are registered, so repeated init calls register them only once.
     */
    private var tracking = false

    /**
     * Posts the whole batch as one ADD_NEW event, then handles each message for notification.
     */
    private val messageListener = TIMMessageListener { msgs ->
        EventBus.getDefault().post(MessageBatch(ImEvent.ImEventType.ADD_NEW, msgs))
        msgs.forEach { notify(it) }
        false
    }

    private val revokedListener = TIMMessageRevokedListener { locator ->
        EventBus.getDefault().post(MessageBatch(ImEvent.ImEventType.REVOKED, null).apply { this.locator = locator })
    }

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            resumed = activity
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared only if the paused activity is the recorded one, so a late pause of an older
            // activity does not erase a newer resumed one.
            if (resumed === activity) resumed = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** 可重复调用：注册 IM 新消息和撤回的监听 */
    fun init(context: Context) {
        appContext = context.applicationContext
        // If the application context is not an Application, tracking stays off, resumed stays
        // null, and every message goes to a system notification.
        val app = context.applicationContext as? Application
        if (!tracking && app != null) {
            app.registerActivityLifecycleCallbacks(lifecycle)
            tracking = true
        }
        TIMManager.getInstance().addMessageListener(messageListener)
        TIMManager.getInstance().addMessageRevokedListener(revokedListener)
    }

    /**
     * Removes only the IM listeners; the lifecycle callbacks stay registered.
     */
    fun release() {
        TIMManager.getInstance().removeMessageListener(messageListener)
        TIMManager.getInstance().removeMessageRevokedListener(revokedListener)
    }

    /** 前台：正在和发送者聊天时不提示，否则页面顶部横幅；后台：系统通知 */
    private fun notify(msg: TIMMessage) {
        val settings = msg.offlinePushSettings
        // Messages without push settings or a description raise no notification, though the
        // EventBus post has already happened.
        val desc = settings?.descr ?: return
        // Unparseable ext bytes, or a null parse result, fall back to a PushExtInfo built from the
        // sender id.
        val ext = try {
            JsonUtils.fromJson(String(settings.ext), PushExtInfo::class.java) as PushExtInfo
        } catch (e: Exception) {
            null
        } ?: PushExtInfo(msg.sender, msg.sender)
        // Caches the pushed name and face only for unknown senders whose nick_name differs from
        // the sender id; a null face is stored as an empty string.
        if (!RealMsg.peers.containsKey(msg.sender) && ext.nick_name != msg.sender) RealMsg.peers[msg.sender] = ext.nick_name to (ext.face_url ?: "")
        val top = resumed
        when {
            top == null -> IMNotificationHelp.createNotification(appContext ?: return, desc, ext)
            top is ChatActivity && top.peer == msg.sender -> Unit
            else -> IMNotificationHelp.appInnerNotify(top, desc, ext)
        }
    }

    /** 取对方的 IM 账号后回调；不能私聊时（如已被拉黑）提示后端给的原因 */
    fun fetchChatUser(view: IBaseView, from: Int, userId: String, cb: (identify: String, nick: String, avatar: String) -> Unit) =
            fetchChatUser(view, from, userId, null, cb)

    /** 给了 refused 时静默查询（无加载框、无提示，同样随页面结束），不能私聊时回调它 */
    fun fetchChatUser(view: IBaseView, from: Int, userId: String, refused: (() -> Unit)?, cb: (identify: String, nick: String, avatar: String) -> Unit) {
        // Non-silent mode shows loading through applySchedulersLifeLoading; silent mode only binds
        // to the view's lifecycle with bindToLife and applies applySchedulers.
        HttpUtil.Builder("api/app/v1/chat-user")
                .param("user_id", userId)
                .param("from", from.toString())
                .obGet()
                .let { if (refused == null) it.applySchedulersLifeLoading(view) else it.compose(view.bindToLife()).applySchedulers() }
                .map(ResultMapper)
                .subscribe({
                    if (it.success) {
                        // A missing identify becomes an empty string but is still cached and
                        // passed on; e.g. user "42" resolved to "abc" stores userIds["abc"] = "42"
                        // for reportAction.
                        val identify = it.data.getString("identify") ?: ""
                        userIds[identify] = userId
                        cb(identify, it.data.getString("nickname") ?: "", it.data.getString("avatar") ?: "")
                    } else if (refused != null) {
                        refused()
                    } else {
                        view.toast(it.message)
                    }
                }, { if (refused == null) ToastUtil.showDisconnectedToast() })
    }

    /**
     * done runs only after a successful response and its toast.
     */
    fun addBlack(identify: String, view: IBaseView, done: () -> Unit = {}) {
        post("api/app/v1/black-add", identify, view) {
            view.toast("已拉黑")
            done()
        }
    }

    fun removeBlack(identify: String, view: IBaseView) {
        post("api/app/v1/black-remove", identify, view) { view.toast("已取消拉黑") }
    }

    /** 回调 1：我已拉黑对方；0：没有 */
    fun querenHei(identify: String, cb: (Int) -> Unit) {
        // No loading and no lifecycle binding; on failure or an unsuccessful result, cb is never
        // called.
        HttpUtil.Builder("api/app/v1/black-status")
                .param("identify", identify)
                .obGet()
                .applySchedulers()
                .map(ResultMapper)
                .subscribe({ if (it.success) cb(JsonUtils.getInt(it.data, "status")) }, { it.printStackTrace() })
    }

    /** type "2"：举报此人；"1"：打开此人主页 */
    fun reportAction(view: IBaseView, identify: String, type: String) {
        val activity = view.activity() ?: return
        // An identify never resolved by fetchChatUser is used directly as the user id.
        val userId = userIds[identify] ?: identify
        // Any type other than "2", not only "1", opens the home page.
        if (type == "2") {
            activity.startActivity(Intent(activity, AnonymousReportActivity::class.java)
                    .putExtra("target_type", "1").putExtra("target_id", userId))
        } else {
            activity.startActivity(Intent(activity, HomePageActivity::class.java).putExtra("user_id", userId))
        }
    }

    /**
     * Shared POST for the blacklist calls: it sends identify, shows loading, toasts the server
     * message when the result is unsuccessful, and shows a disconnected toast on network error.
     */
    private fun post(path: String, identify: String, view: IBaseView, ok: () -> Unit) {
        HttpUtil.Builder(path)
                .param("identify", identify)
                .obPost()
                .applySchedulersLifeLoading(view)
                .map(ResultMapper)
                .subscribe({ if (it.success) ok() else view.toast(it.message) }, { ToastUtil.showDisconnectedToast() })
    }
}
