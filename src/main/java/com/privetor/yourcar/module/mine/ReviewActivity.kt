/*
 * Shows a paged list of users who visited the current user's profile. initView sets up the list so
 * that each row is filled by bindListData, and so that both refresh and load-more call
 * loadReviewData; it then starts the first refresh. loadReviewData requests one page of 20 from
 * the visitor-history endpoint along with the last known location, parses the reply into
 * ReviewInfo on the main thread, and then either replaces or appends the rows. pageIndex is the
 * state these calls share: a refresh resets it and each successful page with a list advances it.
 * Tapping a row opens HomePageActivity for that visitor.
 */
package com.privetor.yourcar.module.mine

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util2.ApiResult
import app.util2.LocationHelper
import app.util2.loader
import com.privetor.yourcar.component.DrawableTextView
import com.privetor.yourcar.data.reviewInfo.ReviewInfo
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import app.util.hide
import app.util.json.isWildcard
import app.util.json.removeTypeWildcards
import app.util.noDataView
import app.util.show
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.list.adapter.SimpleListAdapter
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.peldevia.adapterlibrary.interfaces.Holder
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_mine_review.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ReviewActivity : BaseActivity() {

    /**
     * Next page number to request; a refresh resets it to 1 and each response carrying a list adds
     * 1, so refresh and load-more both read it.
     */
    private var pageIndex = 1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("谁看过我")
        // Inflated once with no parent and handed to the list as its error view, which the failure
        // branch of loadReviewData shows.
        val inflate = LayoutInflater.from(this).inflate(R.layout.layout_no_network, null)
        review_list.apply { setAdapter(
            SimpleListAdapter<ReviewInfo.Visitor>(this@ReviewActivity)
                .setItemLayoutId(R.layout.item_review_list)
                .setItemBinder { holder, item ->
                    bindListData(holder, item)
                }
        )
            setBackToTopEnabled(false)
            noDataView(R.drawable.img_no_tucao, "这里什么都没有")
            setErrorView(inflate)
            setOnRefreshListener(OnRefreshListener { loadReviewData(true) })
            setOnLoadMoreListener(OnLoadMoreListener { loadReviewData(false) })
            // Load-more starts off and is switched on only when a response returns exactly 20
            // items, meaning a full page that may have more after it.
            setLoadMoreEnabled(false)
            setLayoutManager(LinearLayoutManager(this@ReviewActivity)) }

        // Fires the refresh listener, so the first page is fetched through loadReviewData(true).
        review_list.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_review
    }

    private fun loadReviewData(isRefresh: Boolean) {
        // latestLocation is nullable, so lng and lat are passed as null when no location is known
        // yet.
        val location = LocationHelper.latestLocation
        if (isRefresh) {
            pageIndex = 1
        }
        // The page_size of 20 must match the size check below that turns on load-more.
        HttpUtil.Builder()
                .url("api/app/v1/visitor-history")
                .param("page", pageIndex.toString())
                .param("page_size", 20.toString())
                .param("is_read", 1.toString())
                .param("lng", location?.longitude)
                .param("lat", location?.latitude)
                .obGet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .map { ApiResult(it) }
                .subscribe({
                    // The spinner is stopped before the result check, so it also stops when the
                    // server reports a failure.
                    review_list.swipeRefreshLayout.isRefreshing = false
                    // Parsing continues only when showFailureToast returns true; otherwise the
                    // list keeps its current rows and pageIndex is unchanged.
                    if (!it.showFailureToast(this)) return@subscribe
                    val gson = Gson()
                    // strip wildcard type arguments before parsing
                    val readToken: Type = object : TypeToken<ReviewInfo>() {}.type.let { type ->
                        if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                    }
                    val data = it.data
                    val result = gson.fromJson<ReviewInfo>(
                        data, readToken
                    )
                    Log.i("ReviewActivity", "$result")
                    // A null list leaves both pageIndex and the rows untouched, while an empty
                    // list still advances pageIndex.
                    result.list?.let { data ->
                        pageIndex += 1
                        // Example: page 1 returns 20 items, so load-more is turned on and the next
                        // load asks for page 2; a page of 7 leaves load-more as it was.
                        if (result.list?.size == 20) {
                            review_list.setLoadMoreEnabled(true)
                        }
                        if (isRefresh)
                            review_list.setData(data) else
                            review_list.appendData(data)
                    }

                }, {
                    // On error the empty view is hidden so that only the error view is visible.
                    hideLoading()
                    review_list.showError()
                    review_list.emptyView.hide()
                    it.printStackTrace()
                })
    }

    private fun bindListData(
        holder: Holder,
        item: ReviewInfo.Visitor
    ) {
        //头像
        val ivHead = holder.getView<ImageView>(R.id.iv_review_head)
        ivHead.loader().roundImage().load(item.avatar)

        //姓名
        val name = item.nickname ?: ""
        // Names longer than 10 characters are cut to their first 10; a null nickname shows as
        // empty text.
        if (name.length > 10) {
            val subName = name.substring(0, 10)
            holder.setText(R.id.tv_review_name, subName)
        } else {
            holder.setText(R.id.tv_review_name, name)
        }

        //性别
        val dtSex = holder.getView<DrawableTextView>(R.id.dtv_review_left_sex)
        val flSex = holder.getView<FrameLayout>(R.id.fl_review_left_sex)
        // Only sex 1 gets the male icon and blue background; any other value gets the female
        // style.
        when (item.sex) {
            1 -> {//男
                dtSex.setLeftDrawable(ContextCompat.getDrawable(dtSex.context, R.drawable.ic_sex_male))
                flSex.setBackgroundResource(R.drawable.button_9dp_86cdff)
            }
            else -> {//默认女
                dtSex.setLeftDrawable(ContextCompat.getDrawable(dtSex.context, R.drawable.ic_sex_female))
                flSex.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
            }
        }
        //年龄
        dtSex.text = item.age.toString()

        //时间
        val lastTime = item.timestamp
        val tvReviewTime = holder.getView<TextView>(R.id.tv_review_time)
        // Holders are reused, so show() is needed to undo a hide() left over from an earlier item
        // whose timestamp was null or empty.
        if (lastTime.isNullOrEmpty()) {
            tvReviewTime.hide()
        } else {
            tvReviewTime.show()
            tvReviewTime.text = "最近访问：" + lastTime
        }

        //距离
        holder.setText(R.id.tv_review_distance, item.distance)

        //点击事件
        holder.itemView.onClick {
            // The visitor's id travels to the home page under the extra key "user_id".
            startActivity<HomePageActivity>("user_id" to item.id)
        }
    }

}
