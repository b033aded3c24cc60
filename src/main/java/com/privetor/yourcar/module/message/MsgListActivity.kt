/*
 * Lists the MsgKey entries from the "info_keys" extra, one item_session row each, and opens
 * MsgActivity for the chosen entry. initView connects SimpleListAdapter to bindViewData.
 * bindViewData fills each row with the icon, title, info, time and an unread badge. Clicking a row
 * starts MsgActivity through ResultRequest and passes the entry's title and info_keys.
 */
package com.privetor.yourcar.module.message

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.data.msg.MsgKey
import app.util.hide
import app.util.clickWithTrigger as setClickListener
import app.util.setVisible
import app.util.show
import app.util2.loader
import com.daimajia.swipe.SwipeLayout
import app.list.adapter.SimpleListAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.swipe.helper.Swipe
import com.library.result.ResultRequest
import kotlinx.android.synthetic.main.activity_msg_list.*
import org.jetbrains.anko.intentFor

/**
 *
 * 消息子列表
 */
class MsgListActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_msg_list
    /**
     * Left empty, so the rows come only from the intent extra.
     */
    override fun loadData() {
    }
    override fun initView(savedInstanceState: Bundle?) {

        toolbarView?.setTitle("通知")
        // This value is null if the extra is absent, and it is handed to the adapter as is.
        val msgkeyList: ArrayList<MsgKey>? = intent.getParcelableArrayListExtra("info_keys")
        rv_msg_list.layoutManager = LinearLayoutManager(this)
        rv_msg_list.adapter = SimpleListAdapter<MsgKey>(this, msgkeyList, R.layout.item_session).setItemBinder(::bindViewData)
    }



    fun bindViewData(holder: Holder, item: MsgKey) {
        with(holder) {
            val tvHead = getView<TextView>(R.id.tv_head)
            val ivHead = getView<ImageView>(R.id.iv_head)
            tvHead.hide()
            ivHead.loader().placeholder(R.drawable.head_default).setErrorResource(R.drawable.head_default).roundImage().load(item.icon)
            getView<View>(R.id.ll_sex).show()
            setText(R.id.tv_title, item.title)
            setText(R.id.tv_sub_title, item.info)
            setText(R.id.tv_time, item.time)
            val tvMsgHint = getView<TextView>(R.id.tv_msg_hint)
            // unread_num must be non-null or !! throws. The badge shows only for counts above 0,
            // and its text is capped: 5 shows "5", while 150 shows "99+".
            tvMsgHint setVisible (item.unread_num!! > 0)
            tvMsgHint.text = if (item.unread_num!! > 99) "99+" else item.unread_num.toString()
            val swipeLayout = getView<SwipeLayout>(R.id.swipe_layout)
            // Swiping is turned off for these rows, although the layout is still bound to Swipe.
            swipeLayout.isSwipeEnabled = false
            Swipe().bind(swipeLayout)
            itemView.setClickListener {
                // info_keys is sent as "business_key", which MsgActivity reads first when it
                // builds its fragment's arguments.
                ResultRequest.of(this@MsgListActivity,
                        intentFor<MsgActivity>(
                                "title" to item.title,
                                "business_key" to item.info_keys))
                        .start({
                            tvMsgHint.show()
                        }, {
                            tvMsgHint.show()
                            Log.d(this@MsgListActivity.javaClass.simpleName, "返回失败")
                        }
                        )
            }
        }

    }

}
