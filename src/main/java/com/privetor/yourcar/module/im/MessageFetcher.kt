/*
 * Fetches a page of count messages from the conversation, anchored at the activity's lastMessage,
 * and hands the result to a completion lambda. On success the callback appends the messages that
 * are not deleted to the caller's list and records the page's oldest and newest messages on the
 * activity. It moves any pending message to the front, calls finish and posts an unread-count
 * refresh event. On error the view is told loading failed, and finish is still called, so callers
 * run their completion step on both paths.
 */
package com.privetor.yourcar.module.im

import android.util.Log
import app.im.login.ImEvent
import app.im.login.MessageBatch
import com.branerio.imui.ui.IMUI
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import org.greenrobot.eventbus.EventBus

class MessageFetcher(
    private val activity: ChatActivity,
    private val ext: TIMConversationExt,
    private val count: Int
) : (MutableList<TIMMessage>, (List<TIMMessage>) -> Unit) -> Unit {
    override fun invoke(list: MutableList<TIMMessage>, finish: (List<TIMMessage>) -> Unit) {
        getMessage(list, finish)
    }

    fun getMessage(
        list: MutableList<TIMMessage>,
        finish: (List<TIMMessage>) -> Unit
    ) {
        ext.getMessage(
            count,
            activity.lastMessage,
            MessageFetchCallback(this, list, finish)
        )
    }

    class MessageFetchCallback(
        private val fetcher: MessageFetcher,
        private val list: MutableList<TIMMessage>,
        private val finish: (List<TIMMessage>) -> Unit
    ) : TIMValueCallBack<List<TIMMessage>> {
        override fun onSuccess(msgs: List<TIMMessage>) {

            Log.e(fetcher.activity.tag, "获取漫游消息" + msgs.size)
            // With no messages, the oldest and newest markers stay unchanged and no unread event
            // is posted. Only a pending message is added before finishing.
            if (msgs.isEmpty()) {
                fetcher.activity.pendingMessage?.let {
                    list.add(0, it)
                    fetcher.activity.pendingMessage = null
                }
                finish(list)
                return
            }
            // The oldest marker comes from the unfiltered page, so it is set even when that
            // message has the deleted status.
            fetcher.activity.setOldestMessage(msgs.last())
            val msgsFiltered =
                msgs.filter { it.status() != TIMMessageStatus.HasDeleted }
            list.addAll(msgsFiltered)

            if (msgs.isNotEmpty()) fetcher.activity.setNewestMessage(msgs[0])

            // The pending message goes to index 0, ahead of the fetched ones. For example, page
            // [m3, m2, m1] with pending p becomes [p, m3, m2, m1], which LoadMoreAction's reversal
            // turns into [m1, m2, m3, p].
            fetcher.activity.pendingMessage?.let {
                list.add(0, it)
                fetcher.activity.pendingMessage = null
            }
            finish(list)
            // This runs after finish, so the newest marker is reset to lastMessage only once the
            // list has been consumed.
            fetcher.activity.setNewestMessage(fetcher.activity.lastMessage)
            // Ask listeners to refresh the unread count
            EventBus.getDefault().post(
                MessageBatch(
                    ImEvent.ImEventType.UPDATE_UNREAD_COUNT,
                    null
                )
            )
        }

        override fun onError(code: Int, desc: String?) {
            Log.e(fetcher.activity.tag, "获取漫游消息失败" + code + ":" + desc)
            // The list goes to finish even here, so callers such as LoadMoreAction still hide
            // their loading indicator.
            fetcher.activity.findViewById<IMUI>(com.privetor.yourcar.R.id.im_ui).loadFailed()
            finish(list)
        }
    }
}
