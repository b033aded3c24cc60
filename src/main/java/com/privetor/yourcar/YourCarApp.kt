/*
 * Sets up the app process at startup. In the main process it configures the shared HTTP client and
 * request signing, the router, the video player and the local search database, then fetches common
 * parameters from the server. Third-party services (IM, push and a background init job) start only
 * once the stored agree_permission flag is true, either here or later through initServices. The
 * instance is stored in attachBaseContext, so the companion's getInstance works from then on.
 * initHttp must run before getCommonParams, because that request goes through the configured base
 * URL, client and parameter interceptor.
 */
package com.privetor.yourcar

import android.content.Context
import android.os.Build
import androidx.multidex.MultiDexApplication
import com.privetor.http.HttpUtil
import app.util2.ApiResult
import app.util2.CityInfoHelp
import app.util2.UrlConfig
import app.util2.UserInfo
import com.privetor.yourcar.crypt.JWTInterceptor
import app.router.RouteRegistry
import app.search.dao.SearchDaoMaster
import app.search.dao.SearchDaoSession as DaoSession
import com.privetor.yourcar.data.Constant
import app.im.event.PushController
import app.im.login.IMLoginHelp
import com.privetor.yourcar.module.login.FlashLoginActivity
import app.util.applySchedulers
import app.util.getBoolean
import app.util.getString
import app.util.putBoolean
import com.ralrevel.crypt.Crypt
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ProcessUtils
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import okhttp3.OkHttpClient
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import java.util.concurrent.TimeUnit

class YourCarApp : MultiDexApplication() {
    /**
     * Set only by initGreenDao, which runs only in the main process. Reading it in any other
     * process throws, because the lateinit property is never assigned there.
     */
    lateinit var daoSession: DaoSession
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Assigned here rather than in onCreate, so getInstance already works for anything that
        // runs between the two callbacks.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        if (ProcessUtils.isMainProcess()) {
            initHttp()
            initRouter()
            initViews()
            initGreenDao()
            getCommonParams()
        }

        // This check runs in every process, unlike the block above; initServices itself limits IM
        // setup to the main process.
        if (getBoolean(this, "agree_permission", false)) {
            initServices()
        }
    }

    private fun getCommonParams() {
        val commonParams = HttpUtil.Builder("api/app/v1/common-params")
                .obGet()

        // Results whose ApiResult.success is false are dropped by the filter, so neither the
        // params nor the city info are touched; errors are only printed.
        commonParams.applySchedulers()
                .map { ApiResult(it) }
                .filter { it.success }
                .subscribe({
                    UrlConfig.commonParams = it.data
                    if (getBoolean(this, "agree_permission", false)) {
                        showFlashLogin()
                    }
                    if (UrlConfig.commonParams.isNotEmpty()) {
                        // City data is fetched again only when the locally cached version string
                        // differs from UrlConfig.cityVersion taken from the new params.
                        if (getString(this, "cache_city_version", "") != UrlConfig.cityVersion) {
                            CityInfoHelp.getCityInfoFromUrl()
                        }
                    }
                }, { it.printStackTrace() })
    }

    private fun initGreenDao() {
        val helper = SearchDaoMaster.SearchDbOpenHelper(this, "yourCar.db")
        val db = helper.writableDatabase
        daoSession = SearchDaoMaster(db).newSession()
    }

    private fun initHttp() {
        HttpUtil.setBaseUrl(Constant.getApiServer(this))
        HttpUtil.setInterceptors(arrayListOf(JWTInterceptor()))
        // Connecting fails after 5 seconds, and reads and writes after 15; connection failures are
        // retried by OkHttp.
        HttpUtil.setClient(OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build())
        HttpUtil.init()

        // Runs on each request's parameter map. It adds device and app fields, then a signature
        // over the whole map.
        HttpUtil.addParamsInterceptor {
            it["os_version"] = Build.VERSION.RELEASE
            it["os"] = "android"
            it["app_type"] = "yourche"
            it["app_version"] = AppUtils.getAppVersionName()
            it["device_id"] = DeviceUtils.getUniqueDeviceId("yourche")
            it["device"] = Build.BRAND + " " + Build.MODEL
            it["channel"] = Constant.getChannelId(this)
            it["uuid"] = UserInfo.uuid
            it["device_token"] = PushController.deviceToken ?: ""
            // Milliseconds since the epoch, so each signature also covers the request time.
            it["ts"] = (System.currentTimeMillis()).toString()

            // 按key排序后拼接key和value作为签名原文
            val keys = ArrayList(it.keys)
            keys.sort()
            val sb = StringBuilder()
            // Example: params {ts=17, os=android} sort to os, ts and give the origin
            // osandroidts17; a null value contributes only its key.
            for (key in keys) {
                sb.append(key).append(it[key] ?: "")
            }
            val origin = sb.toString()
            // sn is added after the origin is built, so it is not part of its own signed text.
            it.put("sn", Crypt.encryptText(this, origin))
            return@addParamsInterceptor it
        }
    }

    private fun initRouter() {
        RouteRegistry.initRouter()
    }

    private fun initViews() {
        putBoolean(this, "agree_main_has_launched", false)
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
    }

    companion object {
        private var instance: YourCarApp? = null

        /**
         * Throws IllegalStateException when called before attachBaseContext has run.
         */
        fun getInstance(): YourCarApp {
            if (null == instance) {
                throw IllegalStateException("YourCarApp instance is null")
            }
            return instance!!
        }

        fun showFlashLogin() {
            // Starts one-key login only when the server config enables it; getCommonParams calls
            // this once the common params have arrived.
            if (UrlConfig.Urls.isOneKeyLoginEnabled()) {
                FlashLoginActivity.initLogin(getInstance())
            }
        }

        /**
         * Push registration and InitService run in whatever process calls this; IM setup runs only
         * in the main process.
         */
        fun initServices() {
            val ctx = getInstance()
            if (ProcessUtils.isMainProcess()) {
                IMLoginHelp.initIM(ctx.applicationContext)
            }
            PushController(ctx.applicationContext).initUmengPush()
            InitService.enqueue(ctx)
        }
    }
}
