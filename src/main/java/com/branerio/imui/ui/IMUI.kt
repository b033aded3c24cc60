/*
 * Builds a vertical chat view: a RecyclerView over an in-memory message list, an input bar, and a
 * hidden "more" grid. Scrolling up at the top asks for older messages. It calls the load-more
 * action, or the retry callback after a failure. hasMore, loading and failed gate these requests,
 * and addHistory, noMoreHistory and loadFailed reset loading. Each row's type comes from the
 * configured MessageDisposal, and each row is bound through ImView. Typed text and recorded voice
 * become messages through the configured factory. They are sent through the configured messenger
 * without a listener.
 */
package com.branerio.imui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audio.AudioPlayerAdapter
import app.im.base.api.AudioPlayer
import app.im.base.api.AudioPlayerListener
import app.im.base.common.AppConfig
import app.im.widget.listener.RetryCallback
import com.branerio.imui.interfaces.IimMsg
import com.imkit.chat.message.MessageDisposal
import com.imkit.imui.keyboard.KeyBoardExpandGridItem

/**
 * 聊天界面：消息列表 + 输入栏（文字、按住说话、"更多"面板）。
 * 列表滑到顶部时取更早的消息（setLoadMoreListener）；发送交给 AppConfig.messenger(context)。
 */
class IMUI @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Adapter backing list, oldest first. Every change made in this class is followed by
     * notifyDataSetChanged.
     */
    private val msgs = ArrayList<IimMsg>()
    private val adapter = MsgAdapter()
    val list = RecyclerView(context)
    val input = EditText(context)
    val send = Button(context)
    val voice = Button(context)
    val talk = TextView(context)
    val more = Button(context)
    val grid = LinearLayout(context)
    /**
     * Cleared only by noMoreHistory and never set back, so after that requestMore does nothing for
     * the life of this view.
     */
    private var hasMore = true
    /**
     * Set by requestMore and cleared by addHistory, noMoreHistory or loadFailed. Until one of them
     * runs, no further request is made.
     */
    private var loading = false
    /**
     * Set by loadFailed. The next top scroll goes to the retry callback instead of the load-more
     * action, and clears the flag.
     */
    private var failed = false
    private var loadMore: (() -> Unit)? = null
    private var retryCallback: RetryCallback? = null
    /**
     * Replaceable; TalkTouch registers a fresh finish listener on it at every press.
     */
    var audioPlayer: AudioPlayer = AudioPlayerAdapter()

    init {
        orientation = VERTICAL
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy < 0 limits this to upward scrolls, and canScrollVertically(-1) returning
                // false means the first row is fully shown. A scroll that reaches the top moving
                // downward never triggers it.
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) requestMore()
            }
        })
        // Height 0 with weight 1 gives the list all the height that the bar and grid leave over.
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        voice.text = "语音"
        talk.text = "按住 说话"
        talk.gravity = Gravity.CENTER
        talk.visibility = View.GONE
        send.text = "发送"
        more.text = "+"
        bar.addView(voice)
        bar.addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(talk, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(send)
        bar.addView(more)
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        grid.visibility = View.GONE
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        send.setOnClickListener { sendText() }
        voice.setOnClickListener {
            // Each press swaps the text input and the hold-to-talk label, so exactly one of the
            // two is visible.
            val toVoice = talk.visibility != View.VISIBLE
            talk.visibility = if (toVoice) View.VISIBLE else View.GONE
            input.visibility = if (toVoice) View.GONE else View.VISIBLE
        }
        talk.setOnTouchListener(TalkTouch())
        more.setOnClickListener {
            // The grid is filled lazily on its first opening. Later changes to
            // AppConfig.keyBoardExpandGrid() are not picked up, unless the list was empty, in
            // which case it is asked again on every press.
            if (grid.childCount == 0) fillGrid(AppConfig.keyBoardExpandGrid())
            grid.visibility = if (grid.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    fun setLoadMoreListener(action: () -> Unit) {
        loadMore = action
    }

    fun setRetryCallback(callback: RetryCallback) {
        retryCallback = callback
    }

    /** 更早的消息（按时间正序）放到列表前面；init 为 true 时滚到最新一条 */
    fun addHistory(history: List<IimMsg>, init: Boolean) {
        // Cleared first so the next top scroll may request another page.
        loading = false
        // Inserted at index 0, keeping the page's own order, so the older page sits ahead of the
        // current rows.
        msgs.addAll(0, history)
        adapter.notifyDataSetChanged()
        // Otherwise it scrolls to the row that was first before the insert. For example, 20 new
        // rows ahead of 30 old ones gives position 20. The position is clamped to the last index,
        // and to 0 when the list is empty.
        if (init) scrollToLast() else list.scrollToPosition(history.size.coerceAtMost(msgs.size - 1).coerceAtLeast(0))
    }

    /** 没有更早的消息了 */
    fun noMoreHistory() {
        hasMore = false
        loading = false
    }

    /** 取历史失败：再滑到顶部时经 RetryCallback 重取 */
    fun loadFailed() {
        loading = false
        failed = true
    }

    fun addMessages(newMsgs: List<IimMsg>) {
        // New messages always go to the end, and the list always jumps to the newest one.
        msgs.addAll(newMsgs)
        adapter.notifyDataSetChanged()
        scrollToLast()
    }

    /** 消息状态变了（发送成功/失败），重新绑定 */
    fun updateMessages(changed: List<IimMsg>) {
        adapter.notifyDataSetChanged()
    }

    /** 按 source 去掉消息（撤回、删除） */
    fun removeMessage(source: Any) {
        // Matches rows by equals on source(). It notifies only when at least one row was removed.
        if (msgs.removeAll { it.source() == source }) adapter.notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun messages(): List<IimMsg> = msgs

    private fun requestMore() {
        // loading is set before calling out, so a listener that answers synchronously with
        // addHistory or loadFailed still resets it. Setting it afterwards would leave it true for
        // good.
        if (!hasMore || loading) return
        loading = true
        if (failed) {
            failed = false
            // With no retry callback or load-more action set, loading stays true and nothing more
            // is requested until addHistory, noMoreHistory or loadFailed is called.
            retryCallback?.onRetry()
        } else loadMore?.invoke()
    }

    private fun scrollToLast() {
        // Guard against scrolling to -1 on an empty list.
        if (msgs.isNotEmpty()) list.scrollToPosition(msgs.size - 1)
    }

    private fun sendText() {
        val text = input.text.toString()
        // Blank text is ignored and left in the input.
        if (text.isBlank()) return
        // With no factory, or a null message, this returns before clearing, so the typed text
        // stays in the box.
        val msg = AppConfig.messageFactory()?.createTextMessage(text) ?: return
        input.setText("")
        // The input is already cleared at this point, so a missing messenger drops the text
        // silently.
        AppConfig.messenger(context)?.send(msg, false)
    }

    private fun fillGrid(items: List<KeyBoardExpandGridItem>) {
        // Each item gets an equal-width cell with its icon above its title. A tap closes the grid
        // before running the item's action with this view's context.
        items.forEach { item ->
            grid.addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0)
                setOnClickListener {
                    grid.visibility = View.GONE
                    item.action(context)
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** 按下开始录音，抬起结束；不足 1 秒的不发送 */
    private inner class TalkTouch : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Press only relabels the button and installs the finish listener. Release or cancel
            // relabels it and calls stop(). The duration arrives only through onFinished.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    talk.text = "松开 结束"
                    audioPlayer.setListener(object : AudioPlayerListener {
                        override fun onFinished(millis: Long) {
                            // post runs onVoiceFinished on talk's UI thread, whatever thread calls
                            // onFinished.
                            talk.post { onVoiceFinished(millis) }
                        }
                    })
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    talk.text = "按住 说话"
                    audioPlayer.stop()
                }
            }
            // Returning true keeps MOVE, UP and CANCEL events coming to this view after DOWN.
            return true
        }
    }

    private fun onVoiceFinished(millis: Long) {
        talk.text = "按住 说话"
        // Recordings under 1000 ms, such as 800, are not sent. The label is still reset above.
        if (millis < 1000) return
        // Without a recorded file path nothing is sent.
        val path = audioPlayer.filePath ?: return
        val msg = AppConfig.messageFactory()?.createVoiceMessage(path, millis.toInt()) ?: return
        AppConfig.messenger(context)?.send(msg, false)
    }

    private inner class MsgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Without a configured MessageDisposal every row is type 0, the TEXT row.
         */
        override fun getItemViewType(position: Int): Int = AppConfig.messageDisposal()?.viewType(msgs[position]) ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Only IMAGE gets the image row. Any other type, including one added by a
            // MessageDisposal subclass, falls back to TextImView.
            val row: ImView = if (viewType == MessageDisposal.IMAGE) ImImageView(parent.context) else TextImView(parent.context)
            // RecyclerView expects its own LayoutParams on item views: full width, height wrapping
            // the content.
            row.get().layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // An anonymous holder is enough, because binding finds the row again through itemView.
            return object : RecyclerView.ViewHolder(row.get()) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImView).decorator(msgs[position])
        }

        override fun getItemCount(): Int = msgs.size
    }
}
