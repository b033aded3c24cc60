/*
 * Router matcher that turns URIs with a fixed prefix into a route key plus extras. It parses the
 * string with UrlRouter and copies query parameters into the request's extras. It reports a match
 * only when the resolved key equals isInnerRouter: "SimpleWebView" for NET_WEB and LOCAL_HTML
 * values, and the value's path part otherwise.
 */
package app.router

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import app.util2.UrlRouter
import com.chenenyu.router.RouteRequest
import com.chenenyu.router.matcher.AbsMatcher

class WebUrlInterceptor(priority: Int) : AbsMatcher(priority) {
    override fun match(context: Context?, uri: Uri?, isInnerRouter: String?, request: RouteRequest?): Boolean {
        Log.d(RouteRegistry.tag, uri.toString())
        // A null uri prints as "null" and is rejected here.
        if (!uri.toString().startsWith("che300")) {
            return false
        }
        val routerBean = UrlRouter.parse(uri.toString())
        if (routerBean.type == UrlRouter.UrlType.NET_WEB) {
            //直接跳转
            var bundle = request?.extras ?: Bundle()
            // The full value, query included, goes into "url", and the parameters are also copied
            // as separate keys; e.g. "x?a=1&b=2" adds a="1" and b="2".
            bundle.putString("url", routerBean.value)
            if (routerBean.value.contains("?")) {
                // Only the text between the first and second ? is parsed, and anything after a
                // later ? is ignored.
                var split = routerBean.value.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split.size >= 2) {
                    var bodys = split[1]
                    val vars = bodys.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (str in vars) {
                        var keyValue = str.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // A pair needs exactly one "=". Trailing empty parts are dropped, so "k=",
                        // "flag" and "a=b=c" are all skipped.
                        if (keyValue.size == 2) {
                            bundle.putString(keyValue[0], keyValue[1])
                        }
                    }
                }
            }
            // With a null request the parsed extras are discarded, but the match result still
            // stands.
            request?.extras = bundle
            return !isEmpty(isInnerRouter) && "SimpleWebView" == isInnerRouter
        } else {
            //需要解析网址在跳转
            var value = routerBean.value
            if (value.contains("?")) {
                var split = value.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                //解析参数
                var arg = request?.extras ?: Bundle()
                if (routerBean.type == UrlRouter.UrlType.LOCAL_HTML) {
                    // A LOCAL_HTML value keeps its path as the url and is routed to the web view
                    // key instead.
                    arg.putString("url", split[0])
                    split[0] = "SimpleWebView"
                }
                // Extras are reassigned only when a query part remains; e.g. "garage?id=5" sets
                // id="5" and matches the key "garage".
                if (split.size >= 2) {
                    var bodys = split[1]
                    val vars = bodys.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (str in vars) {
                        var keyValue = str.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (keyValue.size == 2) {
                            arg.putString(keyValue[0], keyValue[1])
                        }
                    }
                    request?.extras = arg
                }
                return !isEmpty(isInnerRouter) && split[0] == isInnerRouter
            } else {
                if (routerBean.type == UrlRouter.UrlType.LOCAL_HTML) {
                    request?.extras = (request?.extras ?: Bundle()).apply { putString("url", value) }
                    return !isEmpty(isInnerRouter) && "SimpleWebView" == isInnerRouter
                }
                //直接跳转
                return !isEmpty(isInnerRouter) && routerBean.value == isInnerRouter
            }
        }
    }
}
