/*
 * Loads one page of older chat history into the IMUI view. Invoking the action asks the fetcher
 * for messages. The nested callback turns each TIMMessage into RealMsg entries, reverses them and
 * adds them to the view as history. It flags the end of history when the page is short, and hides
 * the activity's loading indicator whenever it runs.
 */
package com.privetor.yourcar.module.im

import com.branerio.imui.ui.IMUI
import com.tencent.imsdk.TIMMessage
import app.im.ui.RealMsg

class LoadMoreAction(
    private val activity: ChatActivity,
    private val fetcher: MessageFetcher,
    private val count: Int
) : (Boolean) -> Unit {
    override fun invoke(init: Boolean) {
        loadMore(init)
    }

    fun loadMore(init: Boolean = false) {
        // A fresh list is passed on each call, so pages never mix, and init reaches the callback
        // unchanged.
        fetcher.getMessage(ArrayList(), LoadMoreCallback(this, init))
    }

    class LoadMoreCallback(
        private val action: LoadMoreAction,
        private val init: Boolean
    ) : (List<TIMMessage>) -> Unit {
        override fun invoke(it: List<TIMMessage>) {
            onMessagesLoaded(it)
        }

        fun onMessagesLoaded(it: List<TIMMessage>) {
            // An empty page leaves the view alone, but the loading indicator is still hidden
            // below.
            if (it.isNotEmpty()) {
                val msgs = ArrayList<RealMsg>()
                it.forEach { timMessage ->
                    msgs.addAll(RealMsg.create(timMessage))
                }
                // MessageFetcher treats the first fetched message as newest and the last as
                // oldest, so reversing puts the page in oldest-to-newest order.
                msgs.reverse()
                action.activity.findViewById<IMUI>(com.privetor.yourcar.R.id.im_ui).addHistory(msgs, init)
                // A short page means there is nothing older left to load
                if (it.size < action.count)
                    action.activity.findViewById<IMUI>(com.privetor.yourcar.R.id.im_ui).noMoreHistory()
            }
            action.activity.hideLoading()
        }
    }
}
