/*
 * Holds server addresses, preference keys and channel helpers for the app. getApiServer picks the
 * server in a fixed order: a yourcar.api system property wins, then the test server when the
 * channel is the test channel and the stored is_test flag is true (it defaults to true), and
 * otherwise the production server. getUserAgent builds a string from a fixed app name and version
 * plus the device's build values.
 */
package com.privetor.yourcar.data

import android.content.Context
import android.os.Build
import android.util.Log

import app.util.getBoolean
import com.meituan.android.walle.WalleChannelReader

object Constant {

    /** 请求接口地址 */
    const val API_SERVER = "https://api.example/"
    const val TEST_API_SERVER = "http://api-test.example/"
    const val NET_ERROR = "网络开小差儿"

    const val LOCATION_LNG = "lng"
    const val LOCATION_LAT = "lat"

    /**
     * 获取apiServer
     */
    fun getApiServer(context: Context):String{
        // A non-empty property overrides both the channel check and the stored flag.
        val server = System.getProperty("yourcar.api")
        if (!server.isNullOrEmpty()) {
            return server
        }
        if (isTest(context)){
            return TEST_API_SERVER
        }
        return API_SERVER
    }

    /**
     * app第一次启动
     */
    const val SP_MAIN_HAS_LAUNCHED = "agree_main_has_launched"

    /**
     * 是否同意了权限管理
     */
    const val SP_AGREE_PERMISSION = "agree_permission"

    // ---------------------------------- 测试控制 ----------------------------------
    /* 渠道包 */
    const val CHANNEL_FORTEST = "fortest"// 测试包

    //isTest = true时使用测试server
    const val SP_IS_TEST = "is_test"
    /**
     * 获取渠道ID
     */
    fun getChannelId(context: Context): String {
        val channel = WalleChannelReader.getChannel(context.applicationContext)
        Log.i("Constant", "ChannelId: $channel")
        // A null or empty channel, as when the package carries no channel, is reported as
        // "unknown", so isInner is false and the production server is used.
        if (!channel.isNullOrEmpty()) {
            return channel.toString()
        }
        return "unknown"
    }

    /**
     * 是否为内部渠道包
     */
    fun isInner(context: Context) = getChannelId(context) == CHANNEL_FORTEST

    /**
     * 是否为测试服
     */
    fun isTest(context: Context) = isInner(context) && context.getBoolean(SP_IS_TEST,true)


    /* 城市版本号 */
    const val CACHE_CITY_VERSION = "cache_city_version"
    /**
     * UserAgent
     */
    fun getUserAgent(): String {
        // Only the Android release, brand, model and build ID change between devices.
        return "yourcar/1.1.2 (com.privetor.yourcar; Linux; Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL + "; Build/" + Build.ID + ")"
    }

}
