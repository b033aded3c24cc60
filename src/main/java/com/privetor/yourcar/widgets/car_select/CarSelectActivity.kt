/*
 * Lists brands, then the chosen brand's series, in one RecyclerView and returns the chosen brand
 * and series as extras. loadData fetches brands and loadSeries fetches series by brand title. Both
 * hand rows to show, which swaps the shared names list and the onPick action the rows call. The
 * brand field records which page is on screen, so back from the series page reloads brands. A
 * search result that carries a series is passed straight back; otherwise that brand's series page
 * opens.
 */
package com.privetor.yourcar.widgets.car_select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ui.BaseActivity
import app.list.adapter.PositionedHeaderFooterAdapter
import app.util.getString2
import app.util.json.typeToken
import app.util2.ApiResult
import com.google.gson.Gson
import com.library.result.ResultRequest
import com.peldevia.adapterlibrary.interfaces.Holder
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import com.privetor.yourcar.widgets.car_select.data.HotSearchBean
import com.privetor.yourcar.widgets.car_select.data.SearchBean
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_car_select.*

/**
 * 选择车型:先选品牌(api/app/v1/hot-search-list),再选该品牌的车系(api/app/v1/brand-or-series);
 * 搜索框进入 SearchBrandActivity。结果以 brand_id、brand_name、series_id、series_name 返回
 */
class CarSelectActivity : BaseActivity() {

    // The brand whose series are listed, or null on the brand page.
    private var brand: HotSearchBean? = null
    // The adapter holds this same list, so show refills it in place instead of replacing it.
    private val names = ArrayList<String>()
    // The action for the current page, taking the tapped row's position.
    private var onPick: (Int) -> Unit = {}

    override fun getLayoutId() = R.layout.activity_car_select

    override fun initView(savedInstanceState: Bundle?) {
        toolbarView?.setTitle("选择车型")
        tv_car_search.setOnClickListener {
            ResultRequest.of(this, SearchBrandActivity::class.java).start { data ->
                // a brand-only pick (a hot search chip) goes on to that brand's series
                if (data.getStringExtra("series_id").isNullOrEmpty()) {
                    // The returned brand_name becomes the title, which loadSeries sends as the
                    // search name.
                    loadSeries(HotSearchBean(data.getStringExtra("brand_name"), data.getStringExtra("brand_id")))
                    return@start
                }
                // A series picked in search is returned as is, with its extras.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
        rv_car_select.layoutManager = LinearLayoutManager(this)
        rv_car_select.adapter = PositionedHeaderFooterAdapter<String>(this, names, R.layout.item_car_select)
            .setItemBinder { holder: Holder, name: String, position: Int ->
                holder.setText(R.id.tv_car_select_name, name)
                // onPick is read at tap time, so rows bound earlier follow whichever page is
                // current.
                holder.itemView.setOnClickListener { onPick(position) }
            }
    }

    override fun loadData() {
        // Cleared before loading, so the next back press leaves the screen.
        brand = null
        tv_car_step.text = "选择品牌"
        HttpUtil.Builder("api/app/v1/hot-search-list").param("from", "1").obPost()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this).map { ApiResult(it) }
            .subscribe({
                // When showFailureToast returns false, the response is not used.
                if (!it.showFailureToast(this)) return@subscribe
                val brands: List<HotSearchBean> =
                    Gson().fromJson(it.data.getString2("list") ?: "[]", typeToken<List<HotSearchBean>>())
                // Null titles show as empty rows, and row i maps back to brands[i].
                show(brands.map { b -> b.title ?: "" }) { i -> loadSeries(brands[i]) }
            }, { showToast("网络开小差儿") })
    }

    private fun loadSeries(picked: HotSearchBean) {
        brand = picked
        tv_car_step.text = picked.title
        // The request sends the brand title rather than its id, so the reply is filtered by
        // brand_id below.
        HttpUtil.Builder("api/app/v1/brand-or-series").param("name", picked.title).obPost()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this).map { ApiResult(it) }
            .subscribe({
                if (!it.showFailureToast(this)) return@subscribe
                val all: List<SearchBean> =
                    Gson().fromJson(it.data.getString2("list") ?: "[]", typeToken<List<SearchBean>>())
                // For example, entries (brand 7, series 70), (brand 7, no series) and (brand 8,
                // series 80) leave only the first for brand 7.
                val series = all.filter { s -> s.brand_id == picked.brand_id && !s.series_id.isNullOrEmpty() }
                show(series.map { s -> s.series_name ?: "" }) { i ->
                    val s = series[i]
                    val intent = Intent()
                    // Missing values become "", so all four extras are always present.
                    intent.putExtra("brand_id", picked.brand_id ?: "")
                    intent.putExtra("brand_name", picked.title ?: "")
                    intent.putExtra("series_id", s.series_id ?: "")
                    intent.putExtra("series_name", s.series_name ?: "")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }, { showToast("网络开小差儿") })
    }

    // Replaces the rows and their tap action together, then redraws every row.
    private fun show(list: List<String>, pick: (Int) -> Unit) {
        names.clear()
        names.addAll(list)
        onPick = pick
        rv_car_select.adapter?.notifyDataSetChanged()
    }

    /** 在车系页返回时回到品牌页 */
    override fun onBackPressed() {
        // loadData clears brand and fetches the brand list again over the network.
        if (brand != null) loadData() else super.onBackPressed()
    }
}
