/*
 * Manages the Tencent IM session for the app user: it sets up the SDK and chat UI, logs in with an
 * identify/sig pair kept in preferences, and pushes the user's own profile into AppConfig. loginIM
 * reads the cached pair and calls doLogin, or calls fetchUserSig when either value is empty.
 * fetchUserSig asks the server for a fresh pair, stores it through saveSigAndLogin, and logs in
 * with fromChache set to 1, so a second failure is reported instead of retried. After a successful
 * login, loadSelfInfo fills the sender identity from preferences or from the SDK profile. The
 * values under the four preference keys are the shared state; clearInfo resets them, and
 * isLoggedIn compares the stored identify with the SDK's current user.
 */
package app.im.login

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import app.base.ui.IBaseView as BaseView
import com.privetor.http.HttpUtil
import app.login.helper.LoginHelper
import app.util.StringUtil
import app.util.applySchedulers
import app.util.choose
import app.util.getString2
import app.util.getString
import app.util.isNull
import app.util.putString
import app.util2.ApiResult
import app.util2.CommonDialogBuilder
import app.util2.JsonUtils
import app.util2.UserInfo
import app.util2.toast
import com.privetor.yourcar.R
import com.branerio.imui.model.PushExtInfo
import app.im.ui.ChatMessageFactory
import com.imkit.chat.IMLog
import com.imkit.chat.message.MessageDisposal
import com.imkit.imui.action.ActionDisposal
import app.im.base.common.AppConfig
import com.branerio.imui.interfaces.ImageLoadListener
import com.branerio.imui.interfaces.ImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.imkit.imui.keyboard.KeyBoardExpandGridItem
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import android.os.Handler
import android.os.Looper
import org.greenrobot.eventbus.EventBus

object IMLoginHelp {
    /**
     * Preference key for the IM identifier; isLoggedIn compares the value stored here with the SDK
     * login user.
     */
    private var IM_IDENTIFY_KEY = "im_identify_key"
    /**
     * Preference key for the signature that is passed to TIMManager.login along with the
     * identifier.
     */
    private var IM_SIG_KEY = "im_sig_key"
    private var IM_NICK_NAME_KEY = "im_nick_name"
    private var IM_FACE_URL_KEY = "im_face_url"
    private val TAG = this.javaClass.name

    fun getTag(): String {
        return TAG
    }

    fun getIdentifyKey(): String {
        return IM_IDENTIFY_KEY
    }

    fun getSigKey(): String {
        return IM_SIG_KEY
    }

    fun getNickNameKey(): String {
        return IM_NICK_NAME_KEY
    }

    fun getFaceUrlKey(): String {
        return IM_FACE_URL_KEY
    }

    /**
     * Gives "" instead of null when nothing is stored, like the other preference getters here.
     */
    fun getSelfFaceUrl(context: Context) = getString(context, getFaceUrlKey()) ?: ""

    fun getSelfNickName(context: Context) = getString(context, IM_NICK_NAME_KEY) ?: ""

    /**
     * Call this before any login method, since they all go through TIMManager. After setup it
     * starts a login whose result is ignored, but only when the app user is logged in and the IM
     * session is not.
     */
    fun initIM(context: Context) {
        TIMManager.getInstance()
                .init(context, TIMSdkConfig(0 /* IM SDK AppID */)
                        .enableLogPrint(true)
                        .setLogLevel(choose(false, 3, 6))
                        .enableLogPrint(false))
        // Adds the picture and camera actions to the expandable keyboard grid of the chat input.
        AppConfig.addKeyBoardExpandGrid(mutableListOf<KeyBoardExpandGridItem>().apply {
            add(KeyBoardExpandGridItem("照片", R.drawable.im_picture, ActionDisposal.picture()))
            add(KeyBoardExpandGridItem("拍摄", R.drawable.im_camera, ActionDisposal.camera()))
        })
        // Registers the message handling, the message factory and a Glide-backed image loader for
        // the chat UI.
        AppConfig.addMessage(context, MessageDisposal(), ChatMessageFactory(), object : ImageLoader {
            override fun load(url: String, imageView: ImageView, displayListener: ImageLoadListener?) {
                Glide.with(imageView.context).asBitmap()
                        .load(url)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                displayListener?.start()
                            }

                            // A listener that returns true from onLoaded has handled the bitmap
                            // itself, so the view is left alone. A null listener or a false result
                            // puts the bitmap into the view.
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                displayListener?.onFinish()
                                if (displayListener?.onLoaded(resource) != true) {
                                    imageView.setImageBitmap(resource)
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
            }
        })
        AppConfig.addIMLog(IMLog())
        val offlinePushSettings = TIMOfflinePushSettings()
        offlinePushSettings.isEnabled = true
        TIMManager.getInstance().setOfflinePushSettings(offlinePushSettings)
        // A push is skipped when its ext is null or its content is blank. Otherwise the ext bytes
        // are parsed as JSON into PushExtInfo and shown as a local notification.
        TIMManager.getInstance().setOfflinePushListener { notification ->
            if (isNull(notification.ext) || notification.content.isNullOrBlank()) return@setOfflinePushListener
            val content = notification.content
            val pushExtInfo = JsonUtils.fromJson(String(notification.ext), PushExtInfo::class.java) as PushExtInfo
            IMNotificationHelp.createNotification(context, content, pushExtInfo)
        }
        IMBlacklistHelper.init(context)
        if (LoginHelper.isLogin(context)) {
            if (isLoggedIn(context).not()) {
                if (isLoggedIn(context)) return
                loginIM(context, object : LoginCall {
                    override fun onSuccess() {}

                    override fun onFailure(msg: String) {}

                })
            }
        }
    }

    /**
     * Fire-and-forget login; both callbacks are empty, so any failure goes unnoticed.
     */
    fun loginIfNotLoggedIn(context: Context) {
        if (isLoggedIn(context)) return
        loginIM(context, object : LoginCall {
            override fun onSuccess() {}

            override fun onFailure(msg: String) {}

        })
    }

    /**
     * The pair is saved before login so later loginIM calls use it. fromChache = 1 stops doLogin
     * from fetching a new sig again if this login fails.
     */
    fun saveSigAndLogin(context: Context, identify: String, sig: String, call: LoginCall, view: BaseView? = null) {
        putString(context, IM_IDENTIFY_KEY, identify)
        putString(context, IM_SIG_KEY, sig)
        doLogin(context, identify, sig, call, fromChache = 1, view = view)
    }

    fun fetchUserSig(context: Context, call: LoginCall, view: BaseView? = null) {
        // Cached values are wiped before the request, so if it fails, the next loginIM finds empty
        // credentials and fetches again.
        clearInfo(context)
        val api = HttpUtil.Builder("api/app/v1/usersig")
                .obGet()
        api.applySchedulers()
                .map {
                    ApiResult(it)
                }
                .subscribe({ result ->
                    val identify = getString2(result.data ?: "", "identify") ?: ""
                    val sig = getString2(result.data ?: "", "usersig") ?: ""
                    val nickname = getString2(result.data ?: "", "nickname") ?: ""
                    saveSigAndLogin(context, identify, sig, call, view)
                }, { e ->
                    e.printStackTrace()
                    // Network and parse errors reach the caller only as this fixed message; the
                    // exception itself is just printed.
                    call.onFailure("登录失败")
                })

    }

    /**
     * Returns without calling either callback when UserInfo.token is empty. For example, a stored
     * identify "u1" with an empty sig goes to fetchUserSig, not doLogin.
     */
    fun loginIM(context: Context, call: LoginCall, view: BaseView? = null) {
        if (StringUtil.isEmpty(UserInfo.token)) return
        val identify = getString(context, getIdentifyKey()) ?: ""
        val sig = getString(context, getSigKey()) ?: ""
        if (identify.isNotEmpty() && sig.isNotEmpty()) {
            doLogin(context, identify, sig, call, view = view)
        } else {
            fetchUserSig(context, call, view)
        }
    }

    fun clearInfo(context: Context) {
        putString(context, getIdentifyKey(), "")
        putString(context, getSigKey(), "")
        putString(context, getNickNameKey(), "")
        putString(context, getFaceUrlKey(), "")
    }

    /**
     * Clears only the profile values, so the next loadSelfInfo asks the SDK for the profile while
     * the credentials stay.
     */
    fun clearNickName(context: Context): Unit {
        putString(context, getNickNameKey(), "")
        putString(context, getFaceUrlKey(), "")
    }

    interface LoginCall {
        fun onSuccess()
        fun onFailure(msg: String)
    }

    interface LoginOutCall {
        fun onSuccess()
        fun onFailure(msg: String)
    }

    fun getSavedIdentify(context: Context) = getString(context, IM_IDENTIFY_KEY) ?: ""

    /**
     * The cache is used when both the id and the nickname are non-blank; the face URL may be
     * empty. Otherwise the SDK profile is requested, stored and applied, and an avatar-update
     * event is posted.
     */
    fun loadSelfInfo(context: Context) {
        val id = getString(context, getIdentifyKey()) ?: ""
        val nick = getString(context, getNickNameKey()) ?: ""
        val url = getString(context, getFaceUrlKey()) ?: ""

        if (id.isNotBlank() && nick.isNotBlank()) {
            setIMSender(id, nick, url)
            return
        }
        TIMFriendshipManager.getInstance().getSelfProfile(object : TIMValueCallBack<TIMUserProfile?> {
            override fun onSuccess(result: TIMUserProfile?) {
                // A null profile triggers another call, which repeats the cache check and the SDK
                // request.
                if (isNull(result)) {
                    loadSelfInfo(context)
                    return
                }
                putString(context, getNickNameKey(), result!!.nickName)
                putString(context, getFaceUrlKey(), result.faceUrl)
                setIMSender(id, result.nickName, result.faceUrl)
                // Posted after the preferences are written, so subscribers that read them get the
                // new nickname and face URL.
                EventBus.getDefault().post(MessageBatch(ImEvent.ImEventType.UPDATE_AVATAR, null))
            }

            override fun onError(code: Int, msg: String?) {
                // On error the failure is only logged, and the sender fields in AppConfig are left
                // as they were.
                Log.d(getTag(), "getSelfProfil. code: $code errmsg: $msg")
            }
        })
    }

    /**
     * Returns false when the SDK has no login user. Otherwise it returns true only when that user
     * equals the stored identify; SDK user "u1" with stored "u2" gives false.
     */
    fun isLoggedIn(context: Context): Boolean {
        val loginUser = (TIMManager.getInstance().loginUser ?: "")
        return if (loginUser.isBlank()) false else {
            loginUser == (getString(context, getIdentifyKey()) ?: "")
        }
    }


    fun setIMSender(identify: String, nickName: String, face: String) {
        AppConfig.setSenderId(identify)
        AppConfig.setSenderName(nickName)
        AppConfig.setSenderFace(face)
    }

    /**
     * Only ends the SDK session; stored credentials stay. A null error message is replaced with a
     * fixed fallback text.
     */
    fun logOut(call: LoginOutCall) {
        TIMManager.getInstance().logout(object : TIMCallBack {
            override fun onSuccess() {
                call.onSuccess()
            }

            override fun onError(i: Int, s: String?) {
                call.onFailure(s ?: "登出失败")

            }
        })
    }

    /**
     * fromChache 为 0 时使用本地保存的 sig 登录，失败后重新获取 sig
     */
    fun doLogin(context: Context, identify: String, sig: String, call: LoginCall, fromChache: Int = 0, view: BaseView? = null) {
        Log.i(TAG, identify)
        TIMManager.getInstance().login(identify, sig, object : TIMCallBack {
            override fun onError(code: Int, errmsg: String) {
                Log.d(TAG, "login failed. code: $code errmsg: $errmsg")
                // A failed cached login fetches a new sig, and that path comes back with
                // fromChache 1. This caps the automatic retries at one.
                if (fromChache == 0) {
                    fetchUserSig(context, call, view)
                } else {
                    call.onFailure(errmsg)
                }
            }

            override fun onSuccess() {
                Log.d(TAG, "getLocalMessage login succ")
                // The caller is told about success before the profile loads, so the sender fields
                // may not be set yet when onSuccess runs.
                call.onSuccess()
                loadSelfInfo(context)
            }
        })
    }

    /**
     * Runs on the UI thread, so it can be called from SDK or background callbacks.
     */
    fun showLoginDialog(activity: Activity, view: BaseView? = null) {
        activity.runOnUiThread {
            CommonDialogBuilder(activity)
                    .noTitle()
                    .setMessage("已在其他设备登录，无法发送消息")
                    .setPositiveText("重新登录")
                    .setNegativeText("取消")
                    .setNegativeListener(View.OnClickListener { })
                    .setPositiveListener(View.OnClickListener {
                        // The retry login runs on the UI thread of the activity.
                        activity.runOnUiThread { loginIM(activity, object : IMLoginHelp.LoginCall {
                            override fun onSuccess() {
                                activity.toast("重新登录成功")
                            }

                            override fun onFailure(msg: String) {
                                activity.toast(msg)
                                // Each failure shows the dialog again, so it keeps coming back
                                // until a login succeeds or the user picks the negative button.
                                showLoginDialog(activity, view)
                            }
                        }, view)
                        }
                    })
                    .build()
                    .show()
        }
    }

    /**
     * Runs f when an IM session exists, logging in first if needed.
     */
    fun autoLoginIM(context: Context?, f: () -> Unit) {
        // A null context returns without ever running f.
        if (isNull(context)) return
        // When already logged in, f runs at once on the calling thread rather than being posted.
        if (isLoggedIn(context!!)) f.invoke()
        else {
            // The login runs on the main thread; f runs only after a successful login, and failure
            // is ignored.
            Handler(Looper.getMainLooper()).post {
                loginIM(context, object : IMLoginHelp.LoginCall {
                    override fun onSuccess() {
                        f.invoke()
                    }

                    override fun onFailure(msg: String) {
                    }
                })
            }
        }
    }
}
