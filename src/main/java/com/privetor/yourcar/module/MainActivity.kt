package com.privetor.yourcar.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.blankj.utilcode.util.ColorUtils
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.data.dialog.DialogInfo
import com.privetor.yourcar.data.event.DeepLinkEvent
import com.privetor.yourcar.data.event.RefreshHomeList
import com.privetor.yourcar.data.msg.MsgInfo
import app.util2.ApiResult
import app.util2.CommonDialogBuilder
import com.privetor.yourcar.helper.DialogHelper
import app.util2.JsonUtils
import app.util2.UpdateApkHelp
import app.dialog.HomeGarageDialog as GarageDialog
import app.home.HomeFragment
import com.privetor.yourcar.module.im.ChatActivity
import app.im.login.IMBlacklistHelper
import app.im.login.ImEvent
import app.im.login.MessageBatch as IMEvent
import app.im.login.IMLoginHelp
import app.im.login.SessionFragment
import app.login.helper.LoginHelper
import com.privetor.yourcar.module.message.ClearPointEvent
import com.privetor.yourcar.module.message.ImPushHelper
import com.privetor.yourcar.module.message.UpdateMsgEvent
import com.privetor.yourcar.module.post_moment.PostMomentActivity
import com.privetor.yourcar.module.scan.ScanCaptureActivity
import app.permission.PermissionRequest
import app.util.applySchedulers
import app.util.getString2
import app.util.hide
import app.util.isNull
import app.util.clickWithTrigger as onClickThrottled
import app.util.putBoolean
import app.util.setVisible
import app.util.show
import app.util2.ZhugeTracker.track as trackEvent
import com.blankj.utilcode.util.AppUtils
import com.chenenyu.router.Router
import com.ralrevel.crypt.Crypt
import com.google.gson.Gson
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class MainActivity : BaseActivity() {

    private var currentTabName: String? = null
    private var unreadMsg = 0
    private var imUnreadMsg = 0
    private var time: Long = 0
    private var redPointVisible = false
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun createTitle(): Nothing? = null

    override fun initView(savedInstanceState: Bundle?) {
        showTab(savedInstanceState?.getString("tab_name", "home") ?: "home")
        loadReviewNumber()
        rl_msg.onClick { showTab("msg") }
        iv_photo.onClickThrottled {
            trackEvent("发动态漏斗","首页下方菜单发动态点击量","漏斗")
            startActivity<PostMomentActivity>()
        }

        // a single tap on the home tab switches to it, a double tap refreshes the home list
        val gestureHandler = GestureHandler(
                this,
                this,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDoubleTap(e: MotionEvent?): Boolean {
                        EventBus.getDefault().post(RefreshHomeList(false))
                        return true
                    }

                    override fun onDown(e: MotionEvent?): Boolean {
                        showTab("home")
                        return false
                    }
                })
        dt_home.setOnTouchListener(GestureTouchListener(gestureHandler))

        iv_scan.onClickThrottled {
            PermissionRequest.request(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO")
                    .check({
                        startActivity<ScanCaptureActivity>()
                    }, { _ ->
                        CommonDialogBuilder(this)
                                .setMessage("缺少必要的权限，无法拍照")
                                .setGravity(Gravity.CENTER)
                                .setCancelable(false)
                                .singleButton()
                                .build()
                                .show()
                    })
        }
    }

    private fun loadReviewNumber() {
        HttpUtil.Builder()
                .url("api/app/v1/users-configs").obGet().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .map(ConfigResponseMapper)
                .subscribe(Consumer<ApiResult> { apiResult ->
                    if (!apiResult.showFailureToast(this)) return@Consumer
                    val visitor_count = apiResult.data.getString2("visitor_count")
                    redPointVisible = !visitor_count.isNullOrEmpty() && visitor_count.toInt() > 0
                    if (red_point != null) {
                        red_point.visibility = if (redPointVisible) View.VISIBLE else View.GONE
                    }
                }, ConfigErrorLogger)
    }

    fun showTab(currentTabName: String) {
        val fm = supportFragmentManager
        val oldFragment = fm.findFragmentByTag(this.currentTabName)
        var fragment = fm.findFragmentByTag(currentTabName)
        if ("home" == currentTabName) {
            iv_scan.show()
        } else
            iv_scan.hide()
        if (fragment != null && oldFragment == fragment) {
            return
        }
        val transaction = fm.beginTransaction()
        if (fragment == null) {
            fragment = if ("msg" == currentTabName) SessionFragment() else HomeFragment()
            transaction.add(R.id.fl_container, fragment, currentTabName)
        }
        if (oldFragment != null) {
            transaction.hide(oldFragment)
        }
        changFootBar(currentTabName)
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .show(fragment)
                .commitAllowingStateLoss()
        if ("msg" == currentTabName) {
            updateMsg()
            if (red_point_session != null) {
                red_point_session.visibility = if (redPointVisible) View.VISIBLE else View.GONE
            }
        } else if ("home" == currentTabName && red_point != null) {
            red_point.visibility = if (redPointVisible) View.VISIBLE else View.GONE
        }
        this.currentTabName = currentTabName
    }

    private fun updateMsg() {
        EventBus.getDefault().postSticky(UpdateMsgEvent())
    }

    private fun changFootBar(tabName: String) {
        dt_home.setTextColor(ColorUtils.getColor(R.color.text2))
        dt_home.setTopDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bottom_home_default))
        dt_msg.setTextColor(ColorUtils.getColor(R.color.text2))
        dt_msg.setTopDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bottom_message_default))
        when (tabName) {
            "home" -> {
                dt_home.setTextColor(ColorUtils.getColor(R.color.orange))
                dt_home.setTopDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bottom_home_light))

            }
            "msg" -> {
                dt_msg.setTextColor(ColorUtils.getColor(R.color.orange))
                dt_msg.setTopDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bottom_message_light))
            }
        }
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (time + 2000 < currentTime) {
            toast("再按一次退出")
            time = currentTime
            return
        }
        super.onBackPressed()

    }

    public override fun onStart() {
        super.onStart()
        loadMsgCount()
        loadSessionCount()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun loadMsgCount() {
        unreadMsg = 0
        HttpUtil.Builder("api/app/v1/msg").obGet().applySchedulers()
                .map(ResponseMapper)
                .subscribe(Consumer<ApiResult> { apiResult ->
                    if (apiResult.success) {
                        val info = Gson().fromJson<MsgInfo>(apiResult.data, MsgInfoTypeToken().type)
                        if (info.isNull()) return@Consumer
                        unreadMsg = info.moments.unread_num ?: 0
                        updateMsgView()
                    } else {
                        toast(apiResult.message)
                    }
                }, ErrorLogger)
    }

    private fun loadSessionCount() {
        imUnreadMsg = 0
        IMLoginHelp.autoLoginIM(this) {
            val manager = TIMManager.getInstance()
            val conversationList = manager.conversationList
            val c2cList = ArrayList<TIMConversation>()
            for (conversation in conversationList) {
                if (conversation.type == TIMConversationType.C2C) {
                    c2cList.add(conversation)
                }
            }
            for (conversation in c2cList) {
                imUnreadMsg += conversation.unreadMessageNum.toInt()
            }
            updateMsgView()
        }
    }

    private fun updateMsgView() {
        val unread = unreadMsg + imUnreadMsg
        tv_msg_count.setVisible(unread > 0)
        tv_msg_count.text = if (unread > 99) "99+" else unread.toString()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        offlinePush(intent)
        receiverIM(intent)
    }

    fun updateUnreadMsgCount(count: Int) {
        this.unreadMsg = count
        updateMsgView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!Crypt.checkApp(this)) {
            toast("应用被非法修改！")
            AppUtils.exitApp()
        }
        putBoolean("agree_main_has_launched", true)
        UpdateApkHelp.registerReceiver(this)
        UpdateApkHelp.checkUpdate(this) {
            showHomeGuide()
        }
        IMBlacklistHelper.init(this)
        offlinePush(intent)
        receiverIM(intent)
    }

    private fun showHomeGuide() {
        val guideSp = getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE)
        if (guideSp.getInt("pop_home_scan_guide",0) > 0) {
            showGarageDialog()
            return
        }
        NewbieGuide.with(this).setLabel("pop_home_scan_guide")
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onRemoved(controller: Controller?) {
                        showGarageDialog()
                    }
                    override fun onShowed(controller: Controller?) {}
                }).addGuidePage(GuidePage.newInstance().setLayoutRes(R.layout.layout_home_scan_guide))
                .show()
    }

    private fun showGarageDialog() {
        DialogHelper.loadDialogInfo("2") { result ->
            if (!result.success)
                return@loadDialogInfo
            if(result.data.isEmpty())
                return@loadDialogInfo
            val dialogInfo = JsonUtils.fromJson(result.data, DialogInfo::class.java) as? DialogInfo
            if(dialogInfo!=null) {
                if (dialogInfo.show != true) return@loadDialogInfo
                val pops = dialogInfo.pops
                if(pops.isEmpty()) return@loadDialogInfo
                val popsInfo = pops[0]
                val garageDialog = GarageDialog()
                garageDialog.arguments = Bundle().apply {
                    putString("path", popsInfo.actionUrl)
                    putString("img", popsInfo.picUrl)
                }
                garageDialog.isCancelable = false
                garageDialog.show(supportFragmentManager, "HOME_GARAGE")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        putBoolean("agree_main_has_launched", false)
        UpdateApkHelp.unregisterReceiver(this)
        IMBlacklistHelper.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("tab_name", currentTabName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedImMessage(event: IMEvent) {
        when (event.type) {
            ImEvent.ImEventType.ADD_NEW, ImEvent.ImEventType.REVOKED -> loadSessionCount()
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedPointMessage(event: ClearPointEvent) {
        redPointVisible = false
        if (currentTabName == "home") {
            red_point.visibility = View.GONE
        } else {
            red_point_session.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    fun handleDeepLinkEvent(event: DeepLinkEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        val url = event.router
        if (url.isEmpty()) return
        if (url.contains("need_login=true")) {
            LoginHelper.loginAfterWith(this) {
                Router.build(url).go(this)
            }
        } else {
            Router.build(url).go(this)
        }
    }

    private fun receiverIM(intent: Intent?) {
        if(intent.isNull()) return
        val bundle = intent!!.extras
        if(bundle!=null) {
            val jsonString = bundle.getString("umeng")
            if (jsonString == null || jsonString.isEmpty() || jsonString == "null") return
            Log.w("PushChannelActivity2", jsonString)
            val jsonObject: JSONObject? = JsonUtils.parseJsonObject(jsonString)
            if (jsonObject != null) {
                val params = HashMap<String, CharSequence>()
                val keys: Iterator<*> = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next() as String
                    val value = jsonObject.optString(key)
                    value?.let {
                        if (it.isNotEmpty())
                            params[key] = it
                    }
                }
                ImPushHelper.handlePushParams(this, params, LoginHelper.isLogin(this))
            }
        }
    }

    private fun offlinePush(intent: Intent?) {
        if (!intent.isNull() && intent!!.getStringExtra("peer") != null) {
            val i = Intent(this, ChatActivity::class.java)
            i.putExtra("peer", intent.getStringExtra("peer"))
            i.putExtra("name", intent.getStringExtra("name"))
            i.putExtra("conversation_type", intent.getIntExtra("conversation_type", 1))
            LoginHelper.loginAfterWith(this) {
                startActivity(i)
            }
            return
        }
        if (intent?.getStringExtra("jump") == "msg") {
            showTab("msg")
        }
    }
}
