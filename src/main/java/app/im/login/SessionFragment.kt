/*
 * Message tab. initView wires three fixed entry rows and registers on EventBus, and loadData calls
 * reload, which fetches summary counts for those rows and rebuilds the private-chat list. Session
 * rows come from the IM SDK's one-to-one conversations inside IMLoginHelp.autoLoginIM's callback.
 * Their names come from RealMsg.peers, or are fetched silently through
 * IMBlacklistHelper.fetchChatUser. A sticky UpdateMsgEvent triggers a full reload, and most
 * MessageBatch events rebuild the sessions; unregistration happens in onDestroy.
 */
package app.im.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ui.BaseFragment
import app.im.event.ResultMapper
import app.im.ui.RealMsg
import app.util.applySchedulers
import app.util2.ToastUtil
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import com.privetor.yourcar.data.msg.MsgInfo
import com.privetor.yourcar.module.im.ChatActivity
import com.privetor.yourcar.module.message.ClearPointEvent
import com.privetor.yourcar.module.message.MsgListActivity
import com.privetor.yourcar.module.message.MsgMomentActivity
import com.privetor.yourcar.module.message.UpdateMsgEvent
import com.privetor.yourcar.module.mine.ReviewActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 消息页：动态消息、通知、访客三个入口（api/app/v1/msg），下面是私信会话及未读数。
 */
class SessionFragment : BaseFragment() {
    /**
     * The latest parsed summary; row clicks read it at click time, so before the first load they
     * pass the empty default.
     */
    private var info = MsgInfo()
    /** 查询时对方不能私聊（如已拉黑我）的会话，列表刷新时不再查询 */
    private val refusedPeers = HashSet<String>()

    override fun getLayoutId(): Int = R.layout.fragment_session

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Without a view nothing is wired, including the EventBus registration.
        val root = view ?: return
        root.findViewById<View>(R.id.row_moment).setOnClickListener {
            startActivity(Intent(activity, MsgMomentActivity::class.java).putExtra("moment", info.moments))
        }
        root.findViewById<View>(R.id.row_notice).setOnClickListener {
            startActivity(Intent(activity, MsgListActivity::class.java).putParcelableArrayListExtra("info_keys", ArrayList(info.notices.orEmpty())))
        }
        root.findViewById<View>(R.id.row_visitor).setOnClickListener {
            EventBus.getDefault().post(ClearPointEvent())
            startActivity(Intent(activity, ReviewActivity::class.java))
        }
        // Placeholder rows with an icon resource, so bindRow takes the icon branch.
        bindRow(root.findViewById(R.id.row_moment), "动态消息", "", 0, R.drawable.ic_session_moment)
        bindRow(root.findViewById(R.id.row_notice), "通知", "", 0, R.drawable.ic_session_notice)
        bindRow(root.findViewById(R.id.row_visitor), "谁看过我", "", 0, R.drawable.ic_session_visitor)
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun loadData() {
        super.loadData()
        reload()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onUpdateMsg(event: UpdateMsgEvent) {
        // Removed so the sticky event is handled once and not redelivered on a later registration.
        EventBus.getDefault().removeStickyEvent(event)
        reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImEvent(event: MessageBatch) {
        // ADD_NEW, REVOKED and UPDATE_UNREAD_COUNT rebuild only the sessions; the summary rows are
        // not reloaded.
        if (event.type != ImEvent.ImEventType.UPDATE_AVATAR) loadSessions()
    }

    fun reload() {
        loadMsgInfo()
        loadSessions()
    }

    private fun loadMsgInfo() {
        HttpUtil.Builder("api/app/v1/msg").obGet()
                .applySchedulers()
                .map(ResultMapper)
                .subscribe({
                    // This request is not bound to the lifecycle, so a result that arrives after
                    // the view is gone is ignored here.
                    val root = view ?: return@subscribe
                    if (!it.success) return@subscribe
                    info = Gson().fromJson(it.data, MsgInfo::class.java) ?: MsgInfo()
                    val moments = info.moments.unread_num ?: 0
                    // The notice badge is the sum over notices with null counted as 0, e.g. 2,
                    // null and 3 give 5.
                    val notices = info.notices.orEmpty().sumBy { n -> n.unread_num ?: 0 }
                    // A positive count shows a count text and the badge; 0 shows the no-news text
                    // with the badge hidden.
                    bindRow(root.findViewById(R.id.row_moment), "动态消息", if (moments > 0) "${moments}条新动态" else "暂无新动态", moments, R.drawable.ic_session_moment)
                    bindRow(root.findViewById(R.id.row_notice), "通知", info.notices?.firstOrNull()?.info ?: "暂无通知", notices, R.drawable.ic_session_notice)
                }, { ToastUtil.showDisconnectedToast() })
    }

    private fun loadSessions() {
        IMLoginHelp.autoLoginIM(context) {
            val root = view ?: return@autoLoginIM
            val list = root.findViewById<LinearLayout>(R.id.ll_sessions)
            list.removeAllViews()
            // Only one-to-one conversations are listed, and those without a last message are
            // skipped.
            TIMManager.getInstance().conversationList.filter { it.type == TIMConversationType.C2C }.forEach { con ->
                val last = con.lastMsg ?: return@forEach
                val row = LayoutInflater.from(context).inflate(R.layout.item_session, list, false)
                // Unknown peers show their id as the name, with no face, until resolved.
                val (name, face) = RealMsg.peers[con.peer] ?: (con.peer to "")
                bindRow(row, name, RealMsg(last).text(), con.unreadMessageNum.toInt(), 0, face)
                // Silent lookup only for peers neither cached nor refused; a refusal adds the peer
                // to refusedPeers, and a success caches the name and rebinds this same row.
                if (!RealMsg.peers.containsKey(con.peer) && con.peer !in refusedPeers) IMBlacklistHelper.fetchChatUser(this, 5, con.peer, { refusedPeers.add(con.peer) }) { _, nick, avatar ->
                    RealMsg.peers[con.peer] = nick to avatar
                    bindRow(row, nick, RealMsg(last).text(), con.unreadMessageNum.toInt(), 0, avatar)
                }
                // Message timestamps are in seconds, so they are multiplied by 1000 for Date.
                row.findViewById<TextView>(R.id.tv_time).text = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(last.timestamp() * 1000))
                row.setOnClickListener {
                    // Reads the cache at click time, so a name resolved after binding is still
                    // used.
                    val (nick, avatar) = RealMsg.peers[con.peer] ?: (name to face)
                    startActivity(Intent(activity, ChatActivity::class.java)
                            .putExtra("peer", con.peer).putExtra("name", nick).putExtra("face_url", avatar))
                }
                list.addView(row)
            }
        }
    }

    /**
     * Avatar precedence is a non-zero icon resource, then a face URL loaded round by Glide, then
     * the last two characters of the title, e.g. "abcd" shows "cd".
     */
    private fun bindRow(row: View, title: String, sub: String, unread: Int, icon: Int, face: String = "") {
        row.findViewById<TextView>(R.id.tv_title).text = title
        row.findViewById<TextView>(R.id.tv_sub_title).text = sub
        row.findViewById<View>(R.id.ll_sex).visibility = View.GONE
        val hint = row.findViewById<TextView>(R.id.tv_msg_hint)
        hint.visibility = if (unread > 0) View.VISIBLE else View.GONE
        // Counts above 99 show "99+", e.g. 120; a count of 0 hides the badge.
        hint.text = if (unread > 99) "99+" else unread.toString()
        val head = row.findViewById<TextView>(R.id.tv_head)
        val iv = row.findViewById<ImageView>(R.id.iv_head)
        when {
            icon != 0 -> {
                head.visibility = View.GONE
                iv.setImageResource(icon)
            }
            face.isNotEmpty() -> {
                head.visibility = View.GONE
                Glide.with(this).load(face).circleCrop().placeholder(R.drawable.head_default).into(iv)
            }
            else -> {
                head.visibility = View.VISIBLE
                head.text = title.takeLast(2)
                iv.setImageResource(R.drawable.head_default)
            }
        }
    }
}
