/*
 * Central HTTP helper. A Builder collects string parameters and hands them to execute, which wraps
 * a blocking OkHttp call in an Observable subscribed on the io scheduler. Parameters pass through
 * each params interceptor in the order added. They then go into the query string for GET or a form
 * body for POST. Relative URLs get baseUrl prepended. init builds on the current client and
 * interceptor list, so setClient and setInterceptors must run before it.
 */
package com.privetor.http

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * 网络请求: OkHttp 发送, 返回 Observable<String> (响应原文)。
 * GET 把参数放在 query, POST 以 form-urlencoded 提交; 值为 null 的参数以空值发送 (与签名一致)。
 */
object HttpUtil {
    private var baseUrl: String = ""
    private var interceptors: List<Interceptor> = emptyList()
    private var client: OkHttpClient = OkHttpClient()
    /**
     * Each one receives the map returned by the previous one, so it may replace the map as well as
     * edit it.
     */
    private var paramsInterceptors = ArrayList<(MutableMap<String, String?>) -> MutableMap<String, String?>>()

    @JvmStatic
    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    @JvmStatic
    fun setInterceptors(list: List<Interceptor>) {
        interceptors = list
    }

    @JvmStatic
    fun setClient(okHttpClient: OkHttpClient) {
        client = okHttpClient
    }

    /**
     * 把拦截器装到客户端上; 参数拦截器从这次 init 之后添加的算起 (应用重建时不叠加旧的签名)
     */
    @JvmStatic
    fun init() {
        paramsInterceptors.clear()
        val builder = client.newBuilder()
        for (interceptor in interceptors) {
            // Interceptors already on the client are skipped, so calling init again does not add
            // them twice.
            if (!builder.interceptors().contains(interceptor)) {
                builder.addInterceptor(interceptor)
            }
        }
        client = builder.build()
    }

    /**
     * 每个请求的参数都经过它 (公共参数、签名)
     */
    @JvmStatic
    fun addParamsInterceptor(interceptor: (MutableMap<String, String?>) -> MutableMap<String, String?>) {
        paramsInterceptors.add(interceptor)
    }

    private fun fullUrl(url: String): String =
            if (url.startsWith("http://") || url.startsWith("https://")) url else baseUrl + url

    private fun execute(url: String, params: Map<String, String?>, post: Boolean): Observable<String> {
        // fromCallable defers all work to subscription time on an io thread, including the params
        // interceptors.
        return Observable.fromCallable {
            // Copied into a LinkedHashMap, so interceptors never change the Builder's map and
            // parameter order is kept.
            var all: MutableMap<String, String?> = LinkedHashMap(params)
            for (interceptor in paramsInterceptors) {
                all = interceptor(all)
            }
            val request = if (post) {
                val form = FormBody.Builder()
                for ((k, v) in all) {
                    form.add(k, v ?: "")
                }
                Request.Builder().url(fullUrl(url)).post(form.build()).build()
            } else {
                // HttpUrl.get throws on a malformed URL; fromCallable delivers that to the
                // subscriber as an error.
                val httpUrl = HttpUrl.get(fullUrl(url)).newBuilder()
                for ((k, v) in all) {
                    httpUrl.addQueryParameter(k, v ?: "")
                }
                Request.Builder().url(httpUrl.build()).get().build()
            }
            // use closes the response whether the body read succeeds or throws.
            client.newCall(request).execute().use { response ->
                val body = response.body()?.string() ?: ""
                // A non-2xx response that has a body is returned as a success. Only an empty one,
                // such as a 500 with no body, becomes an IOException.
                if (!response.isSuccessful && body.isEmpty()) {
                    throw IOException("HTTP " + response.code() + " " + url)
                }
                body
            }
        }.subscribeOn(Schedulers.io())
    }

    class Builder @JvmOverloads constructor(private var url: String = "") {
        private val params = LinkedHashMap<String, String?>()

        fun url(url: String) = apply { this.url = url }

        /**
         * Values are stored through toString. Repeating a key replaces its value but keeps its
         * first position.
         */
        fun param(key: String, value: Any?) = apply { params[key] = value?.toString() }

        /**
         * A null map adds nothing; null values are kept and later sent empty.
         */
        fun params(map: Map<String, *>?) = apply { map?.forEach { (k, v) -> param(k, v) } }

        /**
         * The params map is read at subscription, so params added after obGet() but before
         * subscribe are still sent.
         */
        fun obGet(): Observable<String> = execute(url, params, false)

        fun obPost(): Observable<String> = execute(url, params, true)
    }
}
