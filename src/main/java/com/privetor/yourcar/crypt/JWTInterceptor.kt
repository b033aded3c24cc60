/*
 * OkHttp interceptor that reads UserInfo.token for each request and, when it is non-empty, sets
 * the Authorization header to a Bearer value, replacing any existing one.
 */
package com.privetor.yourcar.crypt

import app.util2.UserInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 登录后给每个请求加上 Authorization: Bearer <token>
 */
class JWTInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = UserInfo.token
        val request = chain.request()
        if (token.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
