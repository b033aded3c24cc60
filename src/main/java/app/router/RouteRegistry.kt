/*
 * Holds the shared map from route key to activity. initRouter fills it, then registers it with the
 * router along with the URL matcher, and the map must be filled before RouteTableLoader reads it.
 */
package app.router

import android.app.Activity
import com.privetor.yourcar.module.comment.CommentDetailActivity
import com.privetor.yourcar.module.message.MsgActivity
import com.privetor.yourcar.module.mine.AnonymousReportActivity
import com.privetor.yourcar.module.mine.my_garage.MyGarageActivity
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.privetor.yourcar.module.webview.SimpleWebViewActivity
import com.chenenyu.router.Router

object RouteRegistry {
    /**
     * Filled only by initRouter and read by RouteTableLoader.
     */
    val routerMap = HashMap<String, Class<out Activity>>()
    /**
     * Log tag, also used by WebUrlInterceptor.
     */
    val tag = "RouterHelp"

    fun initRouter(){
        var byMap = HashMap<String, Class<out Activity>>()
        // Two keys map to the same activity, and "garage" is assigned twice to the same class,
        // which leaves seven distinct keys.
        byMap["userCard"] = HomePageActivity::class.java
        byMap["myCard"] = HomePageActivity::class.java
        byMap["SimpleWebView"] = SimpleWebViewActivity::class.java
        byMap["commentDetail"] = CommentDetailActivity::class.java
        byMap["garage"] = MyGarageActivity::class.java
        byMap["report"] = AnonymousReportActivity::class.java
        byMap["garage"] = MyGarageActivity::class.java
        byMap["messageList"] = MsgActivity::class.java

        // Copied in before handleRouteTable below, which passes a loader that reads this map.
        routerMap.putAll(byMap)

        //这里注册个界面到ActivityName的路由
        Router.handleRouteTable(RouteTableLoader())
        // Adds the URL matcher with a fixed priority.
        Router.registerMatcher(WebUrlInterceptor(4352))

    }
}
