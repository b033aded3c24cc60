/*
 * Shows one business key's messages as a paged list and routes taps on them. The refresh layout's
 * pull and load-more listeners call loadList with true or false, which fetches the page held in
 * page and replaces or appends rows. Tapping a row sets its status through MsgHelp and hands it to
 * MessageClickHelp. The EventBus subscription lasts from onCreateView to onDestroy, so an
 * UpdateOrderListEvent reloads page one.
 */
package app.im.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.base.ui.BaseFragment
import app.util.applySchedulersWithLoading
import app.util.getString2
import app.util.json.isWildcard
import app.util.json.removeTypeWildcards
import app.util.isNull
import app.util.clickWithTrigger as setDebounceClick
import app.util.setVisible
import app.util2.ToastUtil
import app.util2.loader
import com.privetor.yourcar.R
import com.privetor.yourcar.data.event.UpdateOrderListEvent
import com.privetor.yourcar.data.msg.MessageInfo
import com.privetor.yourcar.data.msg.MessageListResultBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.list.adapter.SimpleListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import io.reactivex.functions.Consumer
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_msg.*
import com.privetor.http.HttpUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MsgFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_msg
    }

    /**
     * Sent as business_key; it is set from the arguments in initView and is empty when none is
     * given.
     */
    private var businessKey = ""
    /**
     * This is the next page to request: a refresh resets it to 1, and each successful reply
     * advances it.
     */
    var page = 1
    var pageSize = 20
    override fun loadData() {
        super.loadData()
        refresh_layout.reloadData()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onCreateView runs again each time the view is rebuilt on the same instance, and EventBus
        // rejects a second register of the same subscriber, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Unregistering only here keeps events arriving while no view exists, which is why
     * onUpdateOrderList checks view.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        businessKey = arguments?.getString("business_key") ?: ""
        val noMsg = arguments?.getString("no_msg") ?: "暂时还没有推送哦"

        refresh_layout
                .setAdapter(SimpleListViewAdapter<MessageInfo>(activity).setItemLayoutId(R.layout.item_msg).setItemBinder(::bindViewData))
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadList(true)
                    }
                }).setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore() {
                        loadList(false)
                    }
                })
                .setNoDataImage(R.drawable.img_no_message).setNoDataText(noMsg)
    }

    /**
     * Any order-list update reloads from page one on the main thread, while the list's view exists
     * (a fragment on the back stack has none).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateOrderList(event: UpdateOrderListEvent) {
        if (view == null) return
        loadList(true)
    }

    /**
     * The time and picture views are hidden when their value is blank, and content is parsed as
     * HTML with flag 0, the legacy mode.
     */
    private fun bindViewData(viewHolder: Holder, info: MessageInfo) {
        (viewHolder.getView(R.id.tv_time) as TextView).run {
            text = info.dateString ?: ""
            setVisible(!info.dateString.isNullOrBlank())
        }
        (viewHolder.getView(R.id.iv_pic) as ImageView).run {
            loader()
                    .placeholder(R.drawable.msg_place_holder)
                    .setErrorResource(R.drawable.msg_place_holder)
                    .load(info.picUrl)
            setVisible(!info.picUrl.isNullOrBlank())
        }
        (viewHolder.getView(R.id.tv_title) as TextView).run {
            text = HtmlCompat.fromHtml(info.content ?: "", 0)
        }
        // The click sets status 2 on the item itself, sends its id and status as strings to
        // MsgHelp.updateMsgStatus, and then routes the message.
        viewHolder.itemView.setDebounceClick {
            info.status = 2
            MsgHelp.updateMsgStatus(this, info.id.toString(), info.status.toString())
            MessageClickHelp.messageClick(info, context)
        }
    }


    fun loadList(refresh: Boolean) {
        if (refresh) page = 1
        // is_read is always sent as 1; with refresh the request restarts at page one.
        val requestBuilder = HttpUtil.Builder("api/app/v1/msg-records").param("page", "" + page)
                .param("page_size", "" + pageSize)
                .param("business_key", businessKey)
                .param("is_read", "1")
                .obGet()

        // ResultMapper turns the raw response into an ApiResult whose success, data and message
        // drive the branches below.
        requestBuilder.applySchedulersWithLoading(loadingDialog)
                .map(ResultMapper)
                .subscribe(Consumer {
                    when (it.success) {
                        true -> {
                            // page moves on before the list is parsed, so a reply that yields no
                            // list still advances it.
                            page++
                            val listStr = it.data.getString2("list") ?: ""
                            val listType = object : TypeToken<List<MessageListResultBean.MessageBean>>() {

                            }.type
                            // When isWildcard holds for the parameterized type, Gson is given only
                            // its raw type; otherwise removeTypeWildcards supplies the type.
                            val gsonType = if (listType is ParameterizedType && listType.isWildcard()) listType.rawType else listType.removeTypeWildcards()
                            val list: List<MessageListResultBean.MessageBean> = Gson().fromJson(listStr, gsonType)
                            // When getString2 yields null the string is empty, and Gson returns
                            // null for empty input, so the rows stay as they were.
                            if (list.isNull()) return@Consumer
                            val messageList = MessageListResultBean.convertToMessageInfoList(ArrayList(list))
                            // Both sides act alike: a refresh replaces the rows and a load-more
                            // appends them. For example, 20 rows on page 1 replace the list, and 7
                            // rows on page 3 are appended.
                            when (messageList.size == pageSize) {
                                true -> when (refresh) {
                                    true -> refresh_layout.setData(messageList)
                                    else -> refresh_layout.appendData(messageList)
                                }
                                false -> when (refresh) {
                                    true -> {
                                        refresh_layout.setData(messageList)
                                    }
                                    else -> refresh_layout.appendData(messageList)
                                }
                            }
                        }
                        false -> toast(it.message)
                    }
                }, Consumer {
                    // page is left unchanged here, so the next load-more asks for the same page
                    // again.
                    refresh_layout.onRequestFailed()
                    ToastUtil.showDisconnectedToast()
                    it.printStackTrace()
                })
    }
}
