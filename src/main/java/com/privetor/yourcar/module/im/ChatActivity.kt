/*
 * Runs a one-to-one chat screen. After an optional re-login and the IM auto-login, it opens the
 * C2C conversation with the peer, registers this activity as sender and message handler, and pages
 * history through a LoadMoreAction backed by a MessageFetcher. New and revoked messages arrive as
 * MessageBatch events on the main thread through EventBus, which is registered in initView and
 * unregistered in onDestroy. The conversation and loadMore fields are lateinit and are assigned
 * only inside the login callback in open.
 */
package com.privetor.yourcar.module.im

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.audio.AudioManager
import app.base.ui.BaseActivity
import app.im.base.common.AppConfig
import app.im.login.IMBlacklistHelper
import app.im.login.IMLoginHelp
import app.im.login.IMPopUpHelp
import app.im.login.IMSendHelp
import app.im.login.ImEvent
import app.im.login.MessageBatch
import app.im.ui.RealMsg
import app.login.helper.LoginHelper
import com.branerio.imui.help.MessageMenu
import com.branerio.imui.interfaces.HeaderClickListener
import com.branerio.imui.interfaces.IimMsg
import com.branerio.imui.interfaces.MsgClickListener
import com.branerio.imui.model.MenuAction
import com.branerio.imui.ui.IMUI
import com.imkit.imui.action.ActionDisposal
import com.privetor.yourcar.R
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMSoundElem
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.message.TIMMessageExt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 单聊：消息列表 + 输入栏。extras：peer（对方 IM 账号）、name、face_url、conversation_type。
 */
class ChatActivity : BaseActivity(), IMSendHelp.DealWithMsg, IMSendHelp.SendResult {
    companion object {
        /** 退出登录后再进聊天要先重新登录 */
        var hasLoggedOut = false
        /**
         * Page size of 20, given to both the fetcher and the load-more action.
         */
        private const val PAGE = 20
    }

    val tag = "ChatActivity"
    /**
     * Empty string when the extra is missing. It is used as the conversation id, as the filter key
     * for incoming messages and as the key in RealMsg.peers.
     */
    val peer: String by lazy { intent.getStringExtra("peer") ?: "" }
    /** 已加载的最早一条，取更早的消息从这里往前 */
    var lastMessage: TIMMessage? = null
    /** 下一页历史的最前面要补上的一条 */
    var pendingMessage: TIMMessage? = null
    /**
     * Assigned only in the login callback of open; reading it before that throws, as for any
     * lateinit property.
     */
    private lateinit var conversation: TIMConversation
    private lateinit var loadMore: LoadMoreAction
    private val imui: IMUI by lazy { findViewById<IMUI>(R.id.im_ui) }

    override fun getLayoutId(): Int = R.layout.activity_chat

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The title falls back to the peer account when no name extra is given.
        val name = intent.getStringExtra("name") ?: peer
        toolbarView?.setTitle(name)
        toolbarView?.addMenuItem(R.drawable.ic_chat_more, View.OnClickListener { showMore(it) })
        // Stores the peer's display name and avatar in the shared RealMsg.peers map, keyed by
        // account. A missing face_url is stored as an empty string.
        RealMsg.peers[peer] = name to (intent.getStringExtra("face_url") ?: "")
        imui.setLoadMoreListener { loadMore.loadMore() }
        // The builtin menu list is shared across screens, so clearing it first keeps exactly these
        // two entries however many times a chat opens.
        MessageMenu.builtinList.clear()
        MessageMenu.builtinList.add(MenuAction("复制", false) { copy(it as TIMMessage) })
        MessageMenu.builtinList.add(MenuAction("删除", false) { delete(it as TIMMessage) })
        AppConfig.setMsgClickListener(object : MsgClickListener {
            // play returns true only for voice messages; every other message tap gets false.
            override fun onMsgClick(view: View, msg: IimMsg): Boolean = play(msg)
        })
        AppConfig.setHeaderClickListener(object : HeaderClickListener {
            override fun onHeaderClick(userId: String) {
                // Only taps on the peer's avatar trigger the report action; any other user id is
                // ignored.
                if (userId == peer) IMBlacklistHelper.reportAction(this@ChatActivity, peer, "1")
            }
        })
        EventBus.getDefault().register(this)
    }

    override fun loadData() {
        // After a logout the user must log in again first. The flag is cleared only inside the
        // success callback, and only then does the conversation open.
        if (hasLoggedOut) {
            LoginHelper.loginAfterWith(this) {
                hasLoggedOut = false
                open()
            }
        } else {
            open()
        }
    }

    private fun open() {
        // 会话要在 IM 登录之后取，登录前取到的不是当前账号的会话
        IMLoginHelp.autoLoginIM(this) {
            conversation = IMSendHelp.createC2C(peer)
            IMSendHelp.registerMsgSender(conversation, this, this, this)
            // The fetcher reads history through a TIMConversationExt on the same conversation.
            // Both the fetcher and the action receive the same page size.
            loadMore = LoadMoreAction(this, MessageFetcher(this, TIMConversationExt(conversation), PAGE), PAGE)
            imui.setRetryCallback(RetryLoadListener(loadMore))
            // Starts the first history load with the argument true, unlike the plain loadMore()
            // wired to the list's load-more listener.
            loadMore.loadMore(true)
        }
    }

    fun setOldestMessage(msg: TIMMessage) {
        lastMessage = msg
    }

    /** 标记 msg 及更早的消息为已读 */
    fun setNewestMessage(msg: TIMMessage?) {
        // A null msg is ignored. Otherwise conversation must already be assigned.
        if (msg != null) TIMConversationExt(conversation).setReadMessage(msg, null)
    }

    override fun onPreSend(msg: Any) {
        // Shows an outgoing message at once, before sending finishes. The cast assumes the sender
        // hands over an IimMsg.
        imui.addMessages(listOf(msg as IimMsg))
    }

    override fun onSendFinished(list: List<out IimMsg>) {
        imui.updateMessages(list)
    }

    override fun onMessagesReady(list: List<out IimMsg>) {
        imui.addMessages(list)
    }

    override fun onSuccess(msg: TIMMessage) {}

    override fun onError(code: Int, desc: String?) {
        // 6014 未登录，6208 在其他设备登录
        if (code == 6014 || code == 6208) IMLoginHelp.showLoginDialog(this, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImEvent(event: MessageBatch) {
        when (event.type) {
            ImEvent.ImEventType.ADD_NEW -> {
                // A batch can hold messages from any conversation, so only those whose
                // conversation peer equals this peer are kept. For example, a batch of 3 with 1
                // from this peer adds just that one.
                val mine = event.messages.orEmpty().filter { it.conversation?.peer == peer }
                if (mine.isEmpty()) return
                imui.addMessages(mine.flatMap { RealMsg.create(it) })
                // Marks everything up to the last kept message as read, then posts an event so
                // listeners refresh unread counts.
                setNewestMessage(mine.last())
                EventBus.getDefault().post(MessageBatch(ImEvent.ImEventType.UPDATE_UNREAD_COUNT, null))
            }
            ImEvent.ImEventType.REVOKED -> {
                // Revocations are matched by sequence number; a null locator or seq ends handling.
                val seq = event.locator?.seq ?: return
                // Removes every listed item whose source is a TIMMessage with that seq. Items
                // whose source is not a TIMMessage are left alone.
                imui.messages().map { it.source() }.filter { it is TIMMessage && it.seq == seq }.forEach { imui.removeMessage(it) }
            }
            else -> Unit
        }
    }

    private fun showMore(anchor: View) {
        // Queries the blacklist status first, then shows the popup under the menu button. The
        // popup's callback closes the chat, and nothing is shown if no popup is returned.
        IMBlacklistHelper.querenHei(peer) { status ->
            IMPopUpHelp.showIMBlack(this, status, peer) { finish() }?.showAsDropDown(anchor)
        }
    }

    private fun copy(msg: TIMMessage) {
        val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("msg", RealMsg(msg).text()))
    }

    private fun delete(msg: TIMMessage) {
        // Deletes the message through the SDK first, then removes it from the displayed list.
        TIMMessageExt(msg).remove()
        imui.removeMessage(msg)
    }

    /** 点语音消息播放，正在播放时再点停止 */
    private fun play(msg: IimMsg): Boolean {
        val sound = (msg as? RealMsg)?.elem() as? TIMSoundElem ?: return false
        val audio = AudioManager.getInstance()
        // Tapping any voice message while audio is playing only stops playback; it does not switch
        // to the tapped message.
        if (audio.isPlaying) audio.stopPlayback() else audio.startPlayback(sound.path) {}
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Nothing is sent when no path is resolved from the result. Otherwise the path is sent as
        // an image message.
        val path = ActionDisposal.resultPath(this, requestCode, resultCode, data) ?: return
        val msg = AppConfig.messageFactory()?.createImageMessage(path) ?: return
        AppConfig.messenger(this)?.send(msg, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops the shared audio player if it is still playing.
        if (AudioManager.getInstance().isPlaying) AudioManager.getInstance().stopPlayback()
    }
}
