/*
 * Wraps the app's topic and comment HTTP calls (like or unlike, delete, detail and comment-list
 * fetches), opens the comment dialog, and formats counts for display. Every request is built with
 * HttpUtil.Builder, subscribed on Schedulers.io(), observed on the main thread and bound to the
 * given activity's lifecycle, then wrapped in ApiResult. The eight like and unlike wrappers all
 * funnel into likeOrUnlike, which differs only in the four string codes it posts. Fetch and delete
 * methods report back through a Kotlin callback instead of returning a value.
 */
package app.util2

import android.os.Bundle
import app.base.ui.BaseActivity
import demo.home.binding.TopicCommentDialog
import app.util.json.typeToken
import com.privetor.yourcar.data.comment.CommentInfo
import com.privetor.yourcar.data.find.FindInfo
import com.google.gson.Gson
import com.privetor.http.HttpUtil
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.RoundingMode
import java.text.DecimalFormat

object TopicHelper {

    /**
     * Sent as target_type by likeOrUnlike to pick whether targetId names a comment or a topic.
     */
    const val TARGET_TYPE_COMMENT = "1" // 评论
    const val TARGET_TYPE_TOPIC = "2"   // 话题

    /**
     * Sent as opt_type, selecting like versus unlike.
     */
    const val OPT_TYPE_LIKE = "1"
    const val OPT_TYPE_UNLIKE = "2"

    /**
     * Sent as opt_value: likeComment, likeTopic, unLikeComment and unLikeTopic send DEFAULT, while
     * every cancel* wrapper sends LIGHT.
     */
    const val OPT_VALUE_DEFAULT = "1"
    const val OPT_VALUE_LIGHT = "2"

    /**
     * Passed as the from parameter of getCommentHeadDetail.
     */
    const val FROM_HOME = "1"//首页
    const val FROM_MSG = "2"//消息
    const val FROM_MY_DEBUNK = "3"//我的吐槽
    const val FROM_OTHER_PAGE = "4"//其他页面

    /**
     * Values expected for the commentType argument of showCommentDialog.
     */
    const val COMMENT = 1
    const val FOLLOW_COMMENT = 2

    /**
     * Source-retained marker put on the commentType parameter; nothing in this object checks its
     * value.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class CommentType

    /**
     * Each wrapper fixes target type, opt type and opt value; for example, cancelUnlikeTopic posts
     * target_type "2", opt_type "2" and opt_value "2".
     */
    fun likeComment(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_COMMENT, targetId, OPT_TYPE_LIKE, OPT_VALUE_DEFAULT)
    }

    fun cancelLikeComment(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_COMMENT, targetId, OPT_TYPE_LIKE, OPT_VALUE_LIGHT)
    }

    fun likeTopic(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_TOPIC, targetId, OPT_TYPE_LIKE, OPT_VALUE_DEFAULT)
    }

    fun cancelLikeTopic(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_TOPIC, targetId, OPT_TYPE_LIKE, OPT_VALUE_LIGHT)
    }

    fun unLikeComment(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_COMMENT, targetId, OPT_TYPE_UNLIKE, OPT_VALUE_DEFAULT)
    }

    fun cancelUnlikeComment(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_COMMENT, targetId, OPT_TYPE_UNLIKE, OPT_VALUE_LIGHT)
    }

    fun unLikeTopic(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_TOPIC, targetId, OPT_TYPE_UNLIKE, OPT_VALUE_DEFAULT)
    }

    fun cancelUnlikeTopic(activity: BaseActivity, targetId: String?) {
        likeOrUnlike(activity, TARGET_TYPE_TOPIC, targetId, OPT_TYPE_UNLIKE, OPT_VALUE_LIGHT)
    }


    fun deleteComment(activity: BaseActivity, id: String?, callback: (hasDeleted: Boolean) -> Unit) {
        // Request work runs on Schedulers.io(), and the callback runs on the main thread. The
        // callback receives false on any thrown error.
        HttpUtil.Builder("api/app/v1/del-comment").param("comment_id", id)
                .obPost().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .map { ApiResult(it) }
                .subscribe({result ->
                    if (result.showFailureToast(activity)) {
                        // Reached only when showFailureToast returns true; since the stream is
                        // bound to the activity's lifecycle, the callback may never run if the
                        // activity goes away first.
                        callback.invoke(true)
                    } else {
                        callback.invoke(false)
                    }
                }, { callback.invoke(false);it.printStackTrace() });
    }

    /**
     * Same flow as deleteComment, but posts opt_id to a different endpoint.
     */
    fun deleteTopic(activity: BaseActivity, id: String?, callback: (hasDeleted: Boolean) -> Unit) {
        HttpUtil.Builder("api/app/v1/del").param("opt_id", id)
                .obPost().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .map { ApiResult(it) }
                .subscribe({result ->
                    if (result.showFailureToast(activity)) {
                        callback.invoke(true)
                    } else {
                        callback.invoke(false)
                    }
                }, { callback.invoke(false);it.printStackTrace() });
    }

    /**
     * @param targetType 话题|评论
     * @param optType    喜欢|不喜欢
     * @param optValue   点亮|取消
     */
    fun likeOrUnlike(activity: BaseActivity, targetType: String,
                     targetId: String?, optType: String, optValue: String) {
        // The request runs on Schedulers.io() and is observed on the main thread. Success is
        // ignored here, and errors are only printed.
        HttpUtil.Builder("api/app/v1/like-unlike")
                .param("target_type", targetType)
                .param("target_id", targetId)
                .param("opt_type", optType)
                .param("opt_value", optValue)
                .obPost().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .map { ApiResult(it) }
                .subscribe({
                    // 不做弹窗提示
                }, { it.printStackTrace() })
    }

    //用户发布评论与回复
    fun showCommentDialog(callback: TopicCommentDialog.CommentCallback,
                          comment: String?,
                          topicUuid: String,
                          @TopicHelper.CommentType commentType: Int,
                          uuid: String? = null, hint: String? = null) {
        // The string and int inputs travel in the fragment's arguments Bundle, whereas the
        // callback is held only in a field of the dialog.
        val dialog = TopicCommentDialog()
        dialog.callBack = callback
        val bundle = Bundle()
        bundle.putString("hint", hint)
        bundle.putString("uuid", uuid)
        bundle.putString("topicUuid", topicUuid)
        bundle.putInt("commentType", commentType)
        bundle.putString("comment", comment)
        dialog.arguments = bundle
        // The dialog is attached to the fragment manager of the activity that the callback returns
        // as its host, under a fixed tag.
        val fragmentManager = callback.getCommentHost().supportFragmentManager
        dialog.show(fragmentManager, "TopicCommentDialog")
    }


    fun getCommentHeadDetail(activity: BaseActivity, id: String?, from: String, callback: (FindInfo.Moment?) -> Unit) {
        // Reads the location once, when the call starts; with no location yet, lng and lat are
        // passed as null.
        val location = LocationHelper.latestLocation
        HttpUtil.Builder("api/app/v1/moment-detail")
                .param("moment_id", id)
                .param("from", from)
                .param("lng", location?.longitude)
                .param("lat", location?.latitude)
                .obGet().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .map { ApiResult(it) }
                .subscribe({ v ->
            if (v.showFailureToast(activity)) {
                // Parsed only on the branch where showFailureToast returns true; any other result
                // gives the callback null.
                val moment: FindInfo.Moment = Gson().fromJson(v.data, typeToken<FindInfo.Moment>())
                callback.invoke(moment)
            } else {
                callback.invoke(null)
            }
        }, { t ->
            callback.invoke(null)
            t.printStackTrace()
        })

    }

    fun getCommentList(activity: BaseActivity, id: String?, pageIndex: String, callback: (List<CommentInfo.Comment?>?) -> Unit) {
        HttpUtil.Builder("api/app/v1/comments")
                .param("page", pageIndex)
                .param("moment_id", id)
                .obGet().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .map { ApiResult(it) }
                .subscribe({ v ->
            if (v.showFailureToast(activity)) {
                val commentInfo: CommentInfo = Gson().fromJson(v.data, typeToken<CommentInfo>())
                // The callback runs only when list is non-null, so a page without a list produces
                // no callback at all.
                commentInfo.list?.run { callback.invoke(this) }
            } else {
                callback.invoke(null)
            }
        }, { t ->
            callback.invoke(null)
            t.printStackTrace()
        })
    }

    /**
     * Counts from 1 to 999 are shown as they are, and zero or negative gives an empty string.
     * Thousands are truncated to one decimal with any trailing ".0" dropped: 1234 becomes 1.234
     * and then "1.2k", 1000 becomes "1k", and 999999 becomes "999.9k".
     */
    fun getCount(count: Int): String {
        var result = ""
        val mFormat = DecimalFormat("#.#")
        // DOWN truncates rather than rounds, so 1999 shows "1.9k" and not "2k".
        mFormat.roundingMode = RoundingMode.DOWN
        if (1 <= count && 999 >= count) {
            result = count.toString()
        } else if (1000 <= count && 999999 >= count) {
            result = mFormat.format(count / 1000f) + "k"
        } else if (999999 < count) {
            // Anything above 999999 is capped at this fixed text.
            result = "999.9k+"
        }
        return result
    }

    /**
     * Unlike getCount, this version prints every count up to 999, including 0 and negatives,
     * through toString, so 0 gives "0" instead of an empty string.
     */
    fun imgDetailgetCount(count: Int): String {
        var result = ""
        val mFormat = DecimalFormat("#.#")
        mFormat.roundingMode = RoundingMode.DOWN
        if (999 >= count) {
            result = count.toString()
        } else if (1000 <= count && 999999 >= count) {
            result = mFormat.format(count / 1000f) + "k"
        } else if (999999 < count) {
            result = "999.9k+"
        } else {
            result = "0"
        }
        return result
    }
}
