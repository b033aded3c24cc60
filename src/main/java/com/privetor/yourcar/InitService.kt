/*
 * Performs one-off startup of crash reporting, analytics and location as background work. enqueue
 * schedules the job, and onHandleWork runs on a worker thread. It posts a message so location
 * setup runs on the main looper, then initialises crash reporting and analytics itself. onDestroy
 * clears pending messages, so location setup is skipped if the service ends before the main thread
 * handles the message.
 */
package com.privetor.yourcar

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.core.app.JobIntentService
import app.util.StringUtil
import app.util2.LocationHelper
import app.util2.UserInfo
import com.baidu.mapapi.SDKInitializer
import com.privetor.yourcar.data.Constant
import com.tencent.bugly.crashreport.CrashReport
import com.zhuge.analysis.stat.ZhugeParam
import com.zhuge.analysis.stat.ZhugeSDK

class InitService : JobIntentService() {
    companion object {
        fun enqueue(ctx: Context) {
            // Job id 1 identifies this work; JobIntentService expects the same id every time for
            // the same service class.
            enqueueWork(ctx, InitService::class.java, 1, Intent())
        }
    }

    private var handler: InitHandler? = null

    private fun initBugly() {
        val context = applicationContext
        val strategy = CrashReport.UserStrategy(context)
        strategy.appChannel = Constant.getChannelId(context)

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy)
    }

    private fun initLocation() {
        SDKInitializer.initialize(applicationContext)
        LocationHelper.getInstance().startLocation(LocationLogger)
    }

    private fun initZhugeIO() {
        // Verbose logging and debug mode are turned on only when Constant.isInner returns true.
        if (Constant.isInner(this)) {
            ZhugeSDK.getInstance().setLogLevel(2)
            ZhugeSDK.getInstance().openLog()
            ZhugeSDK.getInstance().openDebug()
        }
        val param = ZhugeParam.Builder().appKey("YOUR_ZHUGE_APP_KEY")
                .appChannel(Constant.getChannelId(this)).build()
        ZhugeSDK.getInstance().initWithParam(applicationContext, param)
        val userId = UserInfo.userId
        // The user is identified, with an empty property map, only when a non-empty user id is
        // stored.
        if (StringUtil.isNotEmpty(userId)) {
            ZhugeSDK.getInstance().identify(applicationContext, userId, HashMap())
        }
    }

    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onHandleWork(intent: Intent) {
        handler = InitHandler()
        handler!!.sendEmptyMessage(0)
        // bugly
        initBugly()
        // 诸葛io
        initZhugeIO()
    }

    private inner class InitHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // 定位
            initLocation()
        }
    }
}
