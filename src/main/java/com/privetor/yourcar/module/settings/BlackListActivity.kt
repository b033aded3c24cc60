/*
 * Lists the users the current user has blocked, page by page with a server cursor, and lets each
 * one be unblocked. initView sets up the adapter and wires both the refresh and the load-more
 * listeners to loadPage, whose flag chooses between replacing the rows and appending to them.
 * blackId and blackSeq are the state shared between calls: each page that returns data stores the
 * cursors for the next load-more. Unblocking goes through IMBlacklistHelper and then reloads the
 * list.
 */
package com.privetor.yourcar.module.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui.BaseActivity
import app.im.login.IMBlacklistHelper
import app.list.adapter.SimpleListAdapter
import app.ui.list.base.ViewBinder
import app.util.getString2
import app.util.json.typeToken
import app.util.noDataView
import app.util2.ApiResult
import app.util2.loader
import com.privetor.yourcar.R
import com.privetor.yourcar.component.DrawableTextView
import com.privetor.yourcar.module.settings.data.BlackListItem
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.privetor.http.HttpUtil
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_black_list.*

class BlackListActivity : BaseActivity() {
    private var page = 0

    // 分页参数，取自上一次接口返回的数据
    private var blackSeq = "0"
    private var blackId = "0"

    // Requests 20 rows after the stored cursors. With refresh true, both cursors are set back to
    // "0" first, the same values as the first load. With false, after a page that returned
    // black_id 57 and black_seq 3, the request sends those two values.
    private fun loadPage(refresh: Boolean) {
        showLoading()
        if (refresh) {
            blackSeq = "0"
            blackId = "0"
        }
        var builder = HttpUtil.Builder("api/app/v1/black-list")
                .param("black_id", blackId).param("black_seq", blackSeq).param("page_size", "20")
                .obGet()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        builder.bindToLifecycle(this)
                .map { ApiResult(it) }
                .subscribe({
                    hideLoading()
                    // Processing continues only when showFailureToast returns true; otherwise the
                    // rows and cursors are left as they were.
                    if (!it.showFailureToast(this)) {
                        return@subscribe
                    }
                    val blackList: ArrayList<BlackListItem> = ArrayList<BlackListItem>()
                    // An empty body or "{}" means no more records. A refresh then shows an empty
                    // list, a load-more keeps the rows shown, and the cursors keep their last values.
                    if (it.data.length > 0 && it.data != "{}") {
                        // If a key is missing from the response, its cursor is reset to "0", the
                        // value a refresh uses.
                        blackId = getString2(it.data, "black_id") ?: "0"
                        blackSeq = getString2(it.data, "black_seq") ?: "0"
                        // The rows arrive as a JSON array string under "list" and Gson parses them
                        // into BlackListItem objects; if the list is missing, "[]" is used and the
                        // page is empty.
                        val listStr = getString2(it.data, "list") ?: "[]"
                        val list = Gson().fromJson<List<BlackListItem>>(listStr, typeToken<List<BlackListItem>>())
                        blackList.addAll(list)
                        if (refresh) {
                            black_list_layout.setData(blackList)
                        } else {
                            black_list_layout.appendData(blackList)
                        }
                    } else {//已经到底了
                        if (refresh) black_list_layout.setData(blackList) else black_list_layout.appendData(blackList)
                    }
                }, {
                    // On a request or processing error, only the loading indicator is hidden; the
                    // rows and cursors stay unchanged.
                    hideLoading()
                    it.printStackTrace()
                })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("黑名单")
        toolbarView?.getToolbar()?.findViewById<TextView>(R.id.tv_title)?.apply {
            paint?.isFakeBoldText = true
        }

        val layout = black_list_layout.setAdapter(
                SimpleListAdapter<BlackListItem>(this)
                        .setItemLayoutId(R.layout.layout_item_black_list)
                        .setItemBinder(object : ViewBinder<BlackListItem> {
                            override fun bind(holder: Holder, item: BlackListItem) {
                                holder.getView<ImageView>(R.id.black_list_item_avatar).loader().roundImage().load(item.avatar)
                                holder.setText(R.id.black_list_item_name, item.nickname)
                                holder.setText(R.id.black_list_item_gender_age, item.age.toString())
                                holder.setText(R.id.black_list_item_time, "拉黑时间：${item.time}")
                                // A sex value of 2 selects the female icon and the
                                // button_9dp_ff9bc6 background; any other value gets the male
                                // style.
                                holder.getView<DrawableTextView>(R.id.black_list_item_gender_age).setLeftDrawable(ContextCompat.getDrawable(this@BlackListActivity, if (item.sex == 2) R.drawable.ic_sex_female else R.drawable.ic_sex_male))
                                holder.getView<DrawableTextView>(R.id.black_list_item_gender_age).setBackgroundResource(if (item.sex == 2) R.drawable.button_9dp_ff9bc6 else R.drawable.button_9dp_86cdff)
                                holder.setOnClickListener(R.id.black_list_item_remove, View.OnClickListener {
                                    // fetchChatUser receives item.id and a RemoveBlackUserHandler
                                    // as its callback; the handler does the actual removal.
                                    IMBlacklistHelper.fetchChatUser(this@BlackListActivity, 4, item.id, this@BlackListActivity.RemoveBlackUserHandler())
                                })

                            }
                        })
        )
        layout.noDataView(R.drawable.img_no_tucao, "您还没有拉黑过任何用户").setLayoutManager(
                LinearLayoutManager(this)).setOnRefreshListener(OnRefreshListener { loadPage(true) }).setOnLoadMoreListener(OnLoadMoreListener { loadPage(false) }).autoRefresh()
    }

    // Uses only the first of its three String arguments. It removes that identifier from the IM
    // blacklist, then calls autoRefresh, the same call initView uses to start the first load.
    inner class RemoveBlackUserHandler : Function3<String, String, String, Unit> {
        override fun invoke(identify: String, unused1: String, unused2: String) {
            IMBlacklistHelper.removeBlack(identify, this@BlackListActivity)
            findViewById<RefreshLayout>(R.id.black_list_layout).autoRefresh()
        }

    }

    override fun getLayoutId() = R.layout.layout_black_list
}
