/*
 * Shows a paged list of moment messages in a refreshable list, filtered by one business key chosen
 * from the intent's Moments extra. Refresh and load-more both go through loadList, which shares
 * the page counter and business_key with the filter menu and the event handler. A successful
 * response either replaces or appends list data, and an UpdateOrderListEvent posted while the
 * activity is registered forces a reload from page 1. Registration happens in initView and is
 * undone in onDestroy.
 */
package com.privetor.yourcar.module.message

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.data.event.UpdateOrderListEvent
import com.privetor.yourcar.data.msg.Moments
import com.privetor.yourcar.data.msg.MsgMoment
import app.im.event.MsgHelp as MsgHelper
import app.util.applySchedulersWithLoading
import app.util.getString2
import app.util.json.isWildcard
import app.util.json.removeTypeWildcards
import app.util.clickWithTrigger as setThrottleClick
import app.util.setVisible as setViewVisible
import app.util2.ApiResult
import app.util2.ToastUtil
import app.util2.loader
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.chenenyu.router.Router
import app.list.adapter.SimpleListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import io.reactivex.functions.Consumer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip

/**
 * 动态消息列表
 */
class MsgMomentActivity : BaseActivity() {

    /**
     * Filter sent with every list request; stays empty when the intent carries no message types,
     * and is replaced whenever the menu selection changes.
     */
    private var business_key: String = ""
    /**
     * Next page to request; it is reset to 1 on refresh and advanced only after a successful
     * response.
     */
    var page = 1
    var page_size = 20

    override fun initView(savedInstanceState: Bundle?) {
        // Registration comes before super.initView, so an event posted while the base setup runs
        // can already reach refresh.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        super.initView(savedInstanceState)

        toolbarView?.setTitle("动态消息")

        findViewById<RefreshLayout>(R.id.refresh_layout)
            .setAdapter(
                SimpleListViewAdapter<MsgMoment>(this)
                    .setItemLayoutId(R.layout.item_msg_moment)
                    .setItemBinder(::bindViewData)
            )
            .setOnRefreshListener {
                // Pull-to-refresh restarts paging at page 1 and later replaces the adapter data.
                loadList(refresh = true)
            }
            .setOnLoadMoreListener {
                // Load-more keeps the current page value, which already points past the last page
                // that loaded.
                loadList(refresh = false)
            }
            .setNoDataImage(R.drawable.img_no_message)
            .setNoDataText("暂无消息")

        this.intent.getParcelableExtra<Moments>("moment")?.let { moment ->
            if (!moment.msg_types.isNullOrEmpty()) {
                // The first message type is the initial filter; a null business_keys becomes an
                // empty key.
                business_key = moment.msg_types!![0].business_keys ?: ""
                toolbarView?.addMenuItem(R.drawable.ic_msg_moment_more, View.OnClickListener {
                    MsgHelper.showSingleSelect(this@MsgMomentActivity, moment.msg_types!!, business_key) {
                        business_key = it.business_keys ?: ""
                        // A new filter is applied by reloading the list, so it does not append to
                        // results fetched under the old key.
                        findViewById<RefreshLayout>(R.id.refresh_layout).reloadData()
                    }.showAtLocation(
                        toolbarView?.getToolbar(),
                        Gravity.RIGHT or Gravity.TOP,
                        dip(8),
                        dip(48)
                    )
                })
            }
        }

    }

    private fun bindViewData(holder: Holder, item: MsgMoment) {
        holder.getView<ImageView>(R.id.iv_head).loader()
            .placeholder(R.drawable.head_default)
            .roundImage()
            .load(item.avatar)
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        tvContent.text =
            HtmlCompat.fromHtml(item.content ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.getView<TextView>(R.id.tv_time).text = item.time
        val ivPic = holder.getView<ImageView>(R.id.iv_pic)
        ivPic.loader()
            .cornerRadius(dip(6).toFloat())
            .load(item.moment_pic_url)
        // The picture view is hidden when the URL is null, empty or only whitespace.
        ivPic.setViewVisible(!item.moment_pic_url.isNullOrBlank())

        holder.getView<View>(R.id.iv_head).setThrottleClick {
            Router.build(item.user_card_url).go(this)
        }
        holder.itemView.setThrottleClick {
            // Status 2 is set on the local item before the status update is sent, and the same
            // value is passed to MsgHelper.
            item.status = 2
            MsgHelper.updateMsgStatus(this@MsgMomentActivity, "${item.record_id}", "${item.status}")
            Router.build(item.url).go(this)
        }
    }

    /**
     * Any UpdateOrderListEvent reloads from page 1 on the main thread and keeps the current
     * filter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: UpdateOrderListEvent) {
        loadList(refresh = true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check avoids unregistering an instance that is no longer registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun loadList(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        HttpUtil.Builder("api/app/v1/msg-moments")
            .param("page", "${page}")
            .param("page_size", "$page_size")
            .param("business_key", "${business_key}")
            .param("is_read", "1")
            .obGet()
            .applySchedulersWithLoading(this)
            .map { ApiResult(it) }
            .subscribe(Consumer {
                if (!it.success) {
                    showToast(it.message)
                } else {
                    // Incrementing only on success means a failed load-more retries the same page;
                    // for example, a refresh loads page 1 and sets page to 2, so the next
                    // load-more asks for page 2.
                    page++
                    val listStr =
                        getString2(it.data ?: "", "list") ?: "[]"
                    val type = object : TypeToken<List<MsgMoment>>() {}.type
                    // wildcard-only parameterized types are parsed by their raw type
                    val listType: Type =
                        if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                    val list: List<MsgMoment> = Gson().fromJson(listStr, listType)

                    // The refresh flag captured for this request decides between replacing and
                    // appending the adapter data.
                    if (refresh) {
                        findViewById<RefreshLayout>(R.id.refresh_layout).setData(list)
                    } else {
                        findViewById<RefreshLayout>(R.id.refresh_layout).appendData(list)
                    }
                }

            }, Consumer {
                // The list is told the request failed, and the page counter stays unchanged.
                findViewById<RefreshLayout>(R.id.refresh_layout)
                    .onRequestFailed()
                ToastUtil.showDisconnectedToast()
                it.printStackTrace()
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_msg_moment_list
    }

    override fun loadData() {
        // The first load goes through the refresh layout's reload rather than calling loadList
        // directly.
        findViewById<RefreshLayout>(R.id.refresh_layout).reloadData()
    }
}
