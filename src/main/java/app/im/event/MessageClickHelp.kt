/*
 * Routes a tapped message according to its processType and processUrl. messageClick returns early
 * on a null context, and for types containing URL_L passes clickItem as the callback to
 * LoginHelper.loginAfterWith; other types call clickItem at once. clickItem acts only on types
 * containing URL, turns web links into in-app webv links, and splits other in-app links so that a
 * trailing number becomes a carid query.
 */
package app.im.event

import android.content.Context
import app.login.helper.LoginHelper
import app.util.isNull
import app.util2.BlankUtil
import app.util2.ToastUtil
import com.privetor.yourcar.data.msg.MessageInfo
import com.chenenyu.router.Router

object MessageClickHelp {
    val URL_L="URL_L"
    val URL="URL"

    fun messageClick(info: MessageInfo, context: Context?) {
        if (context.isNull()) return
        when {
            // URL_L also contains URL, so these messages still pass the URL check inside
            // clickItem.
            info.processType.contains(URL_L) -> {
                LoginHelper.loginAfterWith(context!!) {
                    clickItem(info, context)
                }
            }
            else -> {
                clickItem(info, context!!)
            }
        }
    }

    private fun clickItem(info: MessageInfo, context: Context) {
        var processUrl = info.processUrl
        val processType = info.processType
        when {
            processType.contains(URL) -> {
                when {
                    BlankUtil.isBlank(processUrl) -> ToastUtil.showToast("您的链接不正确！")
                    else -> {
                        // This rewrites the message itself, so info.processUrl and info.url keep
                        // the webv form afterwards, and the check below then sends it straight to
                        // the router.
                        if (processUrl.startsWith("http")) {
                            processUrl = "sampleapp://open/webv/${info.processUrl}"
                            info.processUrl = processUrl
                            info.url = processUrl
                        }
                        val pathList = processUrl.split("/".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        if (!processUrl.startsWith("sampleapp://open/webv/") && pathList.get(pathList.size - 1).matches("^[0-9]*$".toRegex())) {
                            // a trailing numeric segment of an in-app link is the car id (a web link opens as it is); the detail check uses the original url
                            val carUrl = processUrl.substring(0, processUrl.length - pathList[pathList.size - 1].length - 1) + "?carid=" + pathList[pathList.size - 1] + "&isOwner=true"
                            Router.build(if (processUrl.startsWith("sampleapp://open/native/car_detail/")) "$carUrl&isCheck=1" else carUrl).go(context)
                        } else Router.build(processUrl).go(context)
                    }
                }
            }

        }


    }

}
