/*
 * Posts a follow request carrying the user id and type, applies the loading and lifecycle
 * scheduler helper bound to the given view, and maps the response string to an ApiResult.
 * FollowConsumer shows the result message as a toast for every response and runs the caller's
 * lambda only when the result reports success. ErrorPrinter prints the stack trace of any stream
 * error.
 */
package app.follow

import app.base.ui.IBaseView as BaseView
import com.privetor.http.HttpUtil
import app.util.applySchedulersLifeLoading
import app.util2.ApiResult
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

object FollowHelper {

    fun followUser(mView: BaseView, user_id: String, type: String, f: () -> Unit) {
        HttpUtil.Builder("api/app/v1/follow")
                .param("user_id", user_id)
                .param("type", type)
                .obPost()
            .applySchedulersLifeLoading(mView)
            .map<ApiResult>(ResultMapper)
            .subscribe(FollowConsumer(mView, f), ErrorPrinter)
    }

    interface FollowCallback {
        fun onFollowResult(userId: String, type: String, extra: String)
    }

    object ResultMapper : Function<String, ApiResult> {
        override fun apply(it: String): ApiResult {
            return ApiResult(it)
        }
    }

    class FollowConsumer(private val mView: BaseView, private val f: () -> Unit) : Consumer<ApiResult> {
        override fun accept(result: ApiResult) {
            mView.toast(result.message)
            if (result.success) {
                f.invoke()
            }
        }
    }

    object ErrorPrinter : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }
}
