/*
 * One tab of a follow list, chosen by the type argument, that shows users from a paged endpoint in
 * a refreshable list. Refresh and load-more both go through loadFollowData, which requests the
 * current page and reports the three counts to numCallback. It then replaces or appends the rows
 * and advances the page. The callback comes from the constructor, a later assignment or the host
 * activity. Tapping a row opens that user's home page.
 */
package com.privetor.yourcar.module.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui.BaseFragment
import app.follow.MsgUserListToken
import app.list.adapter.SimpleListAdapter
import app.util.getString2
import app.util.noDataView
import app.util2.ApiResult
import app.util2.loader
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import com.privetor.yourcar.data.msg.MsgUser
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity

/**
 * 我的关注里的一页:"type" 1 好友, 2 关注的人, 3 关注我的人(api/app/v1/follow-list),
 * 每次加载后把三个数量(friend_count, follow_count, fans_count)交给 numCallback
 */
class FollowFragment() : BaseFragment() {

    /**
     * Lets code pass the callback directly; the no-argument constructor is still needed so the
     * system can recreate the fragment.
     */
    constructor(numCallback: FollowHelp.FollowNum) : this() {
        this.numCallback = numCallback
    }

    /** 页面重建时由 FollowActivity 重新设置 */
    var numCallback: FollowHelp.FollowNum? = null

    /**
     * Read once; missing arguments or a missing key give 1.
     */
    private val type by lazy { arguments?.getInt("type", 1) ?: 1 }
    /**
     * Next page to request: reset to 1 on refresh, and advanced after each successful load.
     */
    private var pageIndex = 1

    override fun getLayoutId() = R.layout.fragment_follow

    /**
     * Looked up on every access, so it needs the fragment's view to exist.
     */
    private val followList get() = requireView().findViewById<RefreshLayout>(R.id.follow_list)

    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to the host activity when nothing was set, for example after the fragment is
        // recreated.
        if (numCallback == null) numCallback = activity as? FollowHelp.FollowNum
        val errorView = LayoutInflater.from(context).inflate(R.layout.layout_no_network, null)
        followList.apply {
            setAdapter(SimpleListAdapter<MsgUser>(context).setItemLayoutId(R.layout.item_follow_user)
                .setItemBinder(::bindUser))
            setBackToTopEnabled(false)
            noDataView(R.drawable.img_no_follow, "这里什么都没有")
            setErrorView(errorView)
            // Pull-to-refresh reloads page 1 and replaces the rows, while load-more appends the
            // next page.
            setOnRefreshListener(OnRefreshListener { loadFollowData(true) })
            setOnLoadMoreListener(OnLoadMoreListener { loadFollowData(false) })
            setLayoutManager(LinearLayoutManager(context))
        }
    }

    override fun lazyLoad() {
        followList.autoRefresh()
    }

    private fun loadFollowData(isRefresh: Boolean) {
        if (isRefresh) pageIndex = 1
        HttpUtil.Builder("api/app/v1/follow-list")
            .param("type", type.toString())
            .param("page", pageIndex.toString())
            .obGet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .map { ApiResult(it) }
            .subscribe({
                // Stops the spinner before the result is checked, so it also stops when the check
                // fails.
                followList.swipeRefreshLayout.isRefreshing = false
                // When showFailureToast returns false, the counts, the rows and the page number
                // are left unchanged.
                if (!it.showFailureToast(context)) return@subscribe
                val data = it.data
                // Missing counts are shown as "0".
                numCallback?.showNum(
                    data.getString2("friend_count") ?: "0",
                    data.getString2("follow_count") ?: "0",
                    data.getString2("fans_count") ?: "0"
                )
                // A missing list parses as empty; for example, an empty page 2 appends nothing but
                // still advances pageIndex to 3.
                val users: List<MsgUser> = Gson().fromJson(data.getString2("list") ?: "[]", MsgUserListToken().type)
                pageIndex++
                if (isRefresh) followList.setData(users) else followList.appendData(users)
            }) {
                // Request or parse errors show the error view and leave pageIndex where it was.
                followList.showError()
                it.printStackTrace()
            }
    }

    private fun bindUser(holder: Holder, user: MsgUser) {
        // Round avatar that uses the default head both as placeholder and on error.
        holder.getView<ImageView>(R.id.iv_follow_head).loader().roundImage()
            .setErrorResource(R.drawable.head_default).placeholder(R.drawable.head_default)
            .load(user.avatar)
        holder.setText(R.id.tv_follow_name, user.nickname)
        holder.setText(R.id.tv_follow_sign, user.signature)
        holder.itemView.setOnClickListener {
            // Opens the tapped user's home page, passing the id under "user_id".
            requireActivity().startActivity<HomePageActivity>("user_id" to user.id)
        }
    }
}
