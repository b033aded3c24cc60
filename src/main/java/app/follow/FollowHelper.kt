package app.follow

import app.base.ui.BaseView
import app.net.HttpUtil
import app.util.applySchedulersLifeLoading
import app.util2.ApiResult
import g.b.x0.g_2
import g.b.x0.o_2

object FollowHelper {

    fun followUser(mView: BaseView, user_id: String, type: String, f: () -> Unit) {
        // Posts the follow request tied to the view's lifecycle with a loading indicator, then
        // maps the raw body to ApiResult.
        applySchedulersLifeLoading<String>(
            HttpUtil.Builder("api/app/v1/follow")
                .param("user_id", user_id)
                .param("type", type)
                .obPost(),
            mView
        )
            .v<ApiResult>(ResultMapper)
            .b(FollowConsumer(mView, f), ErrorPrinter)
    }

    interface FollowCallback {
        fun onFollowResult(userId: String, type: String, extra: String)
    }

    object ResultMapper : o_2<String, ApiResult> {
        override fun apply(it: String): ApiResult {
            return ApiResult(it)
        }
    }

    class FollowConsumer(private val mView: BaseView, private val f: () -> Unit) : g_2<ApiResult> {
        override fun accept(result: ApiResult) {
            // Shows the server message even on failure; f runs only on success.
            mView.toast(result.message)
            if (result.isSuccess()) {
                f.invoke()
            }
        }
    }

    object ErrorPrinter : g_2<Throwable> {
        override fun accept(e: Throwable) {
            // Network errors are only printed, so the user gets no toast and f is not called.
            e.printStackTrace()
        }
    }
}
