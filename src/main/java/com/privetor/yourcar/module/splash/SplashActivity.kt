/*
 * Splash screen that turns a yourcar deep link into router, runs a two-second countdown the user
 * can skip, then builds a dialog queue with protocol, permission and login steps. Handler messages
 * delivered back to handleMessage pace the countdown. nextAction is called either when the
 * countdown reaches zero or from the skip button. The login callback then opens the stored route,
 * opens MainActivity, or exits the app.
 */
package com.privetor.yourcar.module.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.base.ui.ToolbarView as ITitleBar
import app.login.helper.LoginHelper
import app.permission.PermissionAction
import app.permission.ProtocolAction
import com.privetor.yourcar.data.event.DeepLinkEvent
import app.util2.DialogQueue
import com.privetor.yourcar.module.MainActivity
import app.util.getBoolean
import com.blankj.utilcode.util.AppUtils
import com.chenenyu.router.Router
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_splash.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 闪屏页
 *
 */
class SplashActivity : BaseActivity(), Handler.Callback {

    /**
     * Route with the scheme prefix removed; when it stays empty, nextAction has nothing to open
     * and only finishes.
     */
    private var router = ""

    /**
     * The activity is the handler's callback, so each delayed countdown message comes back through
     * handleMessage.
     */
    private val handler = Handler(this)

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadSchemeData(intent)//更新intent
    }

    /**
     * 解析deep link
     */
    private fun loadSchemeData(intent: Intent?) {
        //用来解析scheme的。只能接受处理deep link
        if (intent == null) return
        val data = intent.data ?: return
        val scheme = data.scheme
        if ("yourcar" != scheme) return
        val path = data.path
        val host = data.authority
        val dataString = intent.dataString
        router =
            (if (TextUtils.isEmpty(dataString)) {
                host + path
            } else {
                dataString!!.replace(scheme + "://", "")
            })
        // The route is posted as a sticky event only while the agree_main_has_launched flag is
        // false, so a subscriber that registers later can still get it.
        if (router.isNotEmpty() && !getBoolean("agree_main_has_launched")) {
            EventBus.getDefault().postSticky(DeepLinkEvent(router))
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {//禁止按返回
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        // Pending countdown messages are dropped so that nextAction cannot run after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Skip stops the countdown, so the queue starts once.
        tv_skip.setOnClickListener {
            handler.removeMessages(MSG_COUNTDOWN)
            it.visibility = View.GONE
            nextAction()
        }
        tv_text.text = "©${Calendar.getInstance()[Calendar.YEAR]} 示例网络集团"
        countdown()
    }

    /**
     * 依次处理协议、权限与登录,并进行下一步动作
     */
    private fun nextAction() {
        DialogQueue()
            .enqueue(ProtocolAction(this))
            .enqueue(PermissionAction(this))
            .enqueue {
                // The login check is queued after the protocol and permission actions.
                LoginHelper.loginResult(this@SplashActivity) { isSuccess ->
                    if (isSuccess) {
                        // With the flag set, the stored route is opened, after a login first when
                        // it carries need_login=true; without the flag MainActivity starts
                        // instead. In both cases the splash finishes, and a failed login exits the
                        // app.
                        if (getBoolean("agree_main_has_launched")) {
                            if (router.isNotEmpty()) {
                                // This is a plain substring test, so need_login=true anywhere in
                                // the route, such as in its query, takes the login-first path.
                                if (router.contains("need_login=true")) {
                                    LoginHelper.loginAfterWith(this@SplashActivity) { Router.build(router).go(this@SplashActivity) }
                                } else {
                                    Router.build(router).go(this@SplashActivity)
                                }
                            }
                        } else {
                            startActivity<MainActivity>()
                        }
                        finish()
                    } else {
                        AppUtils.exitApp()
                    }
                }
            }.start()
    }


    /**
     * 倒计时
     * @param second 剩余秒数
     */
    private fun countdown(second: Int = 2) {
        val skipTextView = tv_skip
        if (second > 0) {//展示倒计时
            skipTextView.visibility = View.VISIBLE
            skipTextView.text = "跳过 $second"
        }
        if (second <= 0) {//倒计时结束
            nextAction()
        } else {
            // Trace: countdown(2) shows 跳过 2 and posts 1 after 1000 ms, countdown(1) shows 跳过 1
            // and posts 0, then countdown(0) calls nextAction, about two seconds in all.
            val message = Message.obtain(handler, MSG_COUNTDOWN, second - 1)
            handler.sendMessageDelayed(message, 1000)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_COUNTDOWN -> {
                // msg.obj holds the boxed count of remaining seconds that countdown put in the
                // message.
                countdown(msg.obj as Int)
            }
        }
        return true
    }

    override fun createTitle(): ITitleBar? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(R.style.MainTheme)
        super.onCreate(savedInstanceState)
        // The link is parsed before the relaunch check, so the sticky event may already be posted
        // even if this instance then finishes.
        loadSchemeData(intent)
        // Only a launcher MAIN intent on a non-root instance is finished; deep-link intents fail
        // this test and carry on.
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && Intent.ACTION_MAIN == intent.action
        ) {
            //如果已经启动了Activity 不再重复启动
            finish()
        }
    }

    companion object {
        const val MSG_COUNTDOWN = 1//倒计时
    }


}
