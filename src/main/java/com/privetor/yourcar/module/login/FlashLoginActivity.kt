/*
 * Runs a one-key phone-number login screen on the ShanYan OneKeyLoginManager and falls back to
 * LoginActivity when that path cannot finish. onCreate shows a spinning loading view, then
 * initLogin, which is shared process-wide through the companion, initializes the SDK once and
 * prefetches the number. On success, startAuth asks for READ_PHONE_STATE and openLoginAuth shows
 * the themed authorization page, whose token goes to the auto-login endpoint through
 * loginWithToken. Denied permission, failed init, an unexpected auth code and a failed request all
 * call openOtherLogin, which leaves through super.finish, while other exits use the overridden
 * finish that calls LoginHelper.release.
 */
package com.privetor.yourcar.module.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.login.helper.LoginHelper
import app.permission.PermissionDeniedListener
import app.permission.PermissionGrantedListener
import app.permission.PermissionRequest
import app.util.applySchedulers
import app.util.getScreenWidth
import app.util.getString2
import app.util2.UrlConfig
import app.util2.ZhugeTracker
import com.privetor.yourcar.R
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.blankj.utilcode.util.SizeUtils
import com.privetor.http.HttpUtil
import io.reactivex.functions.Consumer
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.px2dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class FlashLoginActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "FlashAuth_300"

        /**
         * Kept in the companion, so once init succeeds in this process, later calls skip straight
         * to success; nothing in this class resets it.
         */
        private var initSucc = false

        /**
         * Created on first use without locking, and this one instance is shared by initLogin and
         * every activity instance.
         */
        private val manager by lazy(LazyThreadSafetyMode.NONE) { OneKeyLoginManager.getInstance() }

        /**
         * 调用初始化SDK接口
         * @param success 初始化完成且预取号结束后，或此前已初始化时回调
         * @param error 未启用一键登录或初始化失败时回调
         */
        fun initLogin(context: Context, success: (() -> Unit)? = null, error: (() -> Unit)? = null) {
            //如果不可进入
            if (!UrlConfig.Urls.isOneKeyLoginEnabled()) {
                Log.i(TAG, "未启用一键登陆")
                error?.invoke()
                return
            }
            //如果已经登录
            if (LoginHelper.isLogin(context)) {
                Log.i(TAG, "已登录")
                return
            }
            //如果已经初始化成功，可直接进入
            if (initSucc) {
                Log.i(TAG, "已初始化")
                success?.invoke()
                return
            }

            manager.setDebug(false)

            manager.init(context.applicationContext, "YOUR_SHANYAN_APP_ID", InitListener { code, result ->
                Log.i(TAG, "初始化, code: $code, result: $result")
                // Only result code 1022 marks init as done; any other code calls error and leaves
                // initSucc false, so a later call tries init again.
                if (code != 1022) {
                    error?.invoke()
                } else {
                    initSucc = true
                    // success runs once prefetch answers, whatever code getPhoneInfo reports, so a
                    // failed prefetch does not stop the auth page from being opened.
                    manager.getPhoneInfo(GetPhoneInfoListener { code, result ->
                        Log.i(TAG, "预取号: code: $code, result: $result")
                        success?.invoke()
                    })
                }
            })
        }
    }

    /**
     * Built lazily on first read in openLoginAuth or onDestroy, and it needs this activity as
     * Context for its colors, drawables and views.
     */
    private val themeConfig: ShanYanUIConfig by lazy(LazyThreadSafetyMode.NONE) {
        // 验证码登录入口
        val titleTip = TextView(this).apply {
            text = "验证码登录"
            textColorResource = R.color.text2
            textSize = 14f
            gravity = Gravity.CENTER
            // Right-aligned and vertically centred with a 15 dp right margin, taking its parent's
            // full height.
            layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                rightMargin = context.dip(15)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
        }
        // The width passed for the login button is the screen width in dp minus 60, rounded: 1080
        // px at density 3 gives 360 - 60 + 0.5 = 300.5, truncated to 300. The custom listener on
        // the verification-code text opens LoginActivity with hasRight true, and the last view
        // added is a plain divider with no listener.
        ShanYanUIConfig.Builder()
                .m(Color.WHITE)
                .d("")
                .s(ContextCompat.getColor(this, R.color.text1))
                .t(18)
                /*
                   自定义导航返回按钮
                    */
                .e(ContextCompat.getDrawable(this, R.drawable.ic_left_arrow))
                .r(20).n(20).p(15)
                /*
                   自定义logo
                   */
                .f(true)
                .d(ContextCompat.getDrawable(this, R.drawable.ic_app_logo))
                .l(72).h(72).k(75)
                .x(170).z(ContextCompat.getColor(this, R.color.text1)).A(23)
                /*
                   设置登录按钮
                     */
                .c("本机号码一键登录")
                .g((this@FlashLoginActivity.px2dip(getScreenWidth(this@FlashLoginActivity)) - 60 + 0.5).toInt()).e(Color.WHITE)
                .c(ContextCompat.getDrawable(this, R.drawable.shape_login_bt_bg))
                .d(262).f(16).a(48)
                /*
                   设置协议栏
                   */
                .a("用户协议", UrlConfig.getUserProtocolUrl())
                .c("隐私协议", UrlConfig.getPrivacyProtocolUrl())
                .a(ContextCompat.getColor(this, R.color.text3), ContextCompat.getColor(this, R.color.orange))
                .a("登录即同意", "", "和", "", "并授权Your车获取本机号码")
                .D(330).E(12).c(false).i(false)
                .a(0, 0, 0, 15)
                /*
                   设置复选框信息
                   */
                .f(ContextCompat.getDrawable(this, R.drawable.cb_unchecked))
                .b(ContextCompat.getDrawable(this, R.drawable.cb_checked))
                .I(ContextCompat.getColor(this, R.color.text3)).J(12).H(202)
                /*
                   设置加载框
                   */
                .a(createLoadingView())
                .a(titleTip, true, true, ShanYanCustomInterface { _, _ ->
                    openOtherLogin(true)
                })
                .a(View(this).apply {
                    backgroundColorResource = R.color.c_f5f5f5
                    // Spans the full width at half a dp high.
                    layoutParams = ViewGroup.LayoutParams(matchParent, SizeUtils.dp2px(0.5F))
                }, false, false, null)
                .a()
    }

    /**
     * 创建加载框
     */
    private fun createLoadingView(): View {
        // Inflated with a null parent, so the layout params are set by hand; each call builds a
        // new view, one for the activity's content and one for the auth page.
        val loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_load_content, null)
        loadingView.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply { addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE) }

        // Spins once per second around its own centre, with repeatCount -1 repeating it forever
        // and the linear interpolator keeping the speed even.
        val animation = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = -1
        }
        loadingView.findViewById<View>(R.id.iv_load0).startAnimation(animation)

        return loadingView
    }

    /**
     * 初始化一键登录插件
     */
    private fun initOneKeyLogin() {
        // 设置隐私协议点击监听
        manager.setOnClickPrivacyListener(OnClickPrivacyListener { code, result, operator ->
            Log.i(TAG, "OnPrivacyClick: code: $code, result: $result, operator: $operator")
        })
        // A successful init leads to the permission check, while a disabled or failed init goes
        // straight to LoginActivity.
        initLogin(this, { startAuth() }, { openOtherLogin() })
    }

    /**
     * 打开一键登录授权页
     */
    private fun openLoginAuth() {
        manager.setAuthThemeConfig(themeConfig) // 设置授权配置
        // 登录授权
        manager.openLoginAuth(true, OpenLoginAuthListener { code, result ->
            Log.i(TAG, "openLoginAuth: code: $code, result: $result")
            // With code 1000 nothing more happens here, and the outcome arrives later in the
            // second listener.
            if (code != 1000)
                openOtherLogin()
        }, OneKeyLoginListener { code, result ->
            // 成功时 result 中带有登录 token，不写入日志
            Log.i(TAG, "finishLoginAuth: code: $code, result: ${if (code == 1000) "***" else result}")
            // 1000 passes the result string to loginWithToken, 1011 ends through the overridden
            // finish so LoginHelper.release runs, and any other code falls back to LoginActivity.
            when (code) {
                1000 -> loginWithToken(result)
                1011 -> finish()
                else -> openOtherLogin()
            }
        })
    }

    /**
     * 检查权限并请求授权页
     */
    private fun startAuth() {
        // Granting the permission opens the auth page, and denial falls back to LoginActivity
        // without using the denied list.
        PermissionRequest.request(this, Manifest.permission.READ_PHONE_STATE).check(object : PermissionGrantedListener {
            override fun onGranted() {
                openLoginAuth()
            }
        }, object : PermissionDeniedListener {
            override fun onDenied(list: MutableList<String>) {
                openOtherLogin()
            }
        })
    }

    /**
     * 导航到登陆页
     * @param hasOneKeyLogin 作为 hasRight 参数传给登录页
     */
    private fun openOtherLogin(hasOneKeyLogin: Boolean = false) {
        // hasRight is true only when the user taps the verification-code entry on the auth page;
        // every failure path passes false.
        val intent = Intent(this, LoginActivity::class.java)
                .putExtra("hasRight", hasOneKeyLogin)
        this.startActivity(intent)
        // Zero enter and exit animations make the switch to LoginActivity look instant.
        overridePendingTransition(0, 0)
        // Calls super.finish() on purpose, skipping the override below, so release is
        // not reported when the flow is handed to LoginActivity.
        super.finish()
    }

    /**
     * Tapping the loading view and auth code 1011 end here, so LoginHelper.release runs after the
     * activity is marked as finishing.
     */
    override fun finish() {
        super.finish()
        LoginHelper.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping this loading view finishes the activity, and it stays the content while init and
        // the permission check run.
        createLoadingView().also {
            it.setOnClickListener {
                finish()
            }
            setContentView(it)
        }
        initOneKeyLogin()
    }

    override fun onDestroy() {
        // The manager is a companion singleton that outlives this activity, while the config holds
        // views made with this activity, so the config is detached here.
        manager.setAuthThemeConfig(null)
        // Reflection failures are printed and ignored, so the remaining cleanup calls still run.
        try {
            // 反射置空配置中的 aC 字段
            val dialogEnter = themeConfig.javaClass.getDeclaredField("aC")
            dialogEnter.isAccessible = true
            dialogEnter.set(themeConfig, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        themeConfig.t()?.clear()
        manager.e()
        manager.c()
        manager.a()
        super.onDestroy()
    }

    private fun loginWithToken(result: String) {
        // Posts the value under the result's token key to the auto-login endpoint; on success the
        // response goes to LoginHelper.afterLogin and the event is tracked, and nothing here
        // finishes the activity.
        HttpUtil.Builder()
                .url("api/app/v1/auto-login")
                .param("token", result.getString2("token"))
                .obPost()
                .applySchedulers()
                .subscribe(Consumer<String> { userBase ->
                    LoginHelper.afterLogin(this@FlashLoginActivity, userBase)
                    ZhugeTracker.track("登录注册相关", "一键登录注册按钮")
                }, Consumer<Throwable> {
                    // A failed request shows a toast, hands the user to LoginActivity and then
                    // prints the stack trace.
                    Toast.makeText(this@FlashLoginActivity, "网络开小差儿", Toast.LENGTH_SHORT).show()
                    openOtherLogin()
                    it.printStackTrace()
                })
    }
}
