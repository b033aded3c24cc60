/*
 * Lets the user pick a car brand, optionally with a series, and returns it to the caller as
 * RESULT_OK extras brand_id, brand_name, series_id and series_name. Picks come from three places.
 * Typed text is debounced and posted to the brand-or-series endpoint, with matches listed in a
 * popup. History chips are read from the local search history table, and hot-search chips are
 * fetched in loadData. A popup pick inserts a SearchRecord that the history chips later read back,
 * so the field mapping in both places must stay paired.
 */
package com.privetor.yourcar.widgets.car_select

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import com.privetor.yourcar.YourCarApp
import app.base.ui.BaseActivity
import app.search.model.SearchRecord
import app.util.getString2
import app.util.hide
import app.util.hideKeyboard
import app.util.json.typeToken
import app.util.clickWithTrigger as onClick
import app.util.show
import app.util.showKeyboard
import app.util2.ApiResult
import app.util2.log
import com.privetor.yourcar.widgets.car_select.data.HotSearchBean
import com.privetor.yourcar.widgets.car_select.data.SearchBean
import com.google.gson.Gson
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import app.list.adapter.PositionedHeaderFooterAdapter
import app.ui.list.base.PositionBinder
import com.peldevia.adapterlibrary.interfaces.Holder
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_search_brand.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import java.util.concurrent.TimeUnit

class SearchBrandActivity : BaseActivity() {
    /**
     * Holds the brand-or-series request still in flight, so that the next debounced query can
     * dispose it before starting its own.
     */
    private var searchRequest: Disposable? = null

    override fun getLayoutId() = R.layout.layout_search_brand

    /**
     * Wires up the search input and the close and delete buttons, then draws the history chips
     * from the local table; the hot-search chips are filled separately by loadData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.hideToolbar()

        initSearchInput()

        ib_close.setOnClickListener {
            finish()
        }
        delete_history.setOnClickListener {
            deleteSearchHistory()
        }

        showSearchHistory()

    }

    /**
     * The views are hidden before the search records are deleted; only the search history table
     * is emptied.
     */
    private fun deleteSearchHistory() {
        search_history_container.hide()
        tv_search_history.hide()
        delete_history.hide()
        // Removing the chip views as well means a later showSearchHistory call starts from an
        // empty container.
        search_history_container.removeAllViews()
        YourCarApp.getInstance().daoSession.searchHistoryDao.deleteAll()
    }

    // Searches brands and series as the user types, once the input has been idle for 500 ms
    private fun initSearchInput() {
        // The TextWatcher is only registered when the chain below subscribes, and every edit emits
        // the trimmed text, so "  audi " becomes "audi". Debounce emits off the main thread, hence
        // the observeOn before the request is built. Blank text is filtered out, so clearing the
        // field sends no request and leaves any open popup as it is.
        Observable.create(ObservableOnSubscribe<String> { emitter ->
            cet_brand_or_series.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    emitter.onNext(("" + s).trim())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

        }).debounce(500, TimeUnit.MILLISECONDS).filter { it.isNotEmpty() }.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // Each query runs on the io scheduler and reports on the main thread; binding to this
            // activity's lifecycle stops callbacks after it is destroyed. Each debounced query
            // fires its own request and cancels the one still pending, so a stale reply opens no popup.
            searchRequest?.dispose()
            searchRequest = HttpUtil.Builder("api/app/v1/brand-or-series").param("name", it).obPost().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).let { it.bindToLifecycle(this).map { ApiResult(it) }.subscribe(Consumer {
                // A false return from showFailureToast ends handling here. Otherwise the data's
                // list field is parsed, falling back to "[]" when it is missing, which yields an
                // empty list and the no-match toast.
                if (!it.showFailureToast(this)) return@Consumer
                val list = it.data.getString2("list") ?: "[]"
                val gson = Gson()
                val type = typeToken<List<SearchBean>>()
                val results = gson.fromJson<List<SearchBean>>(list, type) as ArrayList<SearchBean>

                results.forEach { log(it.title) }
                // Only a non-empty result opens the popup. A failed request skips this Consumer
                // and goes to the error Consumer, which shows a network toast instead.
                if (results.size > 0) {
                    showSearchReqResult(results)
                } else {
                    showToast("未搜索到相关品牌")
                }
            }, Consumer { showToast("网络开小差儿") })}
        }, Consumer { it.printStackTrace() })
    }



    /**
     * Rebuilds the history chips from every row of the search history table, clearing the
     * container first so that repeated calls never duplicate chips; with no rows, the label,
     * delete button and container are hidden.
     */
    private fun showSearchHistory() {

        search_history_container.removeAllViews()
        val searchRecordList = YourCarApp.getInstance().daoSession.searchHistoryDao.loadAll()
        if (!searchRecordList.isEmpty()){
            search_history_container.show()
            tv_search_history.show()
            delete_history.show()
        }else{
            search_history_container.hide()
            tv_search_history.hide()
            delete_history.hide()
        }
        // Each chip is 28dp tall with 12dp side padding. Tapping a chip returns the record's
        // keyword as brand_id and its series as series_id, the reverse of the mapping written in
        // showSearchReqResult.
        for (searchrecord in searchRecordList) {

            val tv_item = TextView(this)

            tv_item.backgroundResource = R.drawable.bg_r4_f5
            tv_item.text = searchrecord.extra
            tv_item.setTextSize(14f)
            tv_item.gravity = Gravity.CENTER
            tv_item.textColor = ContextCompat.getColor(tv_item.context, R.color.c_666666)
            val pxHorizontal = tv_item.context.dip(12)
            tv_item.setPadding(pxHorizontal, 0, pxHorizontal, 0)

            val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dip(28))
            tv_item.onClick {
                val intent = Intent()
                intent.putExtra("brand_id", searchrecord.keyword.toString())
                // A null brand or model name is sent as an empty string rather than omitted.
                intent.putExtra("brand_name", searchrecord.brand ?: "")
                intent.putExtra("series_id", searchrecord.series.toString())
                intent.putExtra("series_name", searchrecord.model ?: "")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            search_history_container.addView(tv_item, param)
        }
    }

    /**
     * Fetches hot searches with from=1 and renders them as chips styled like the history ones. An
     * empty list, or a failed request, hides the hot-search label and container.
     */
    override fun loadData(){
        super.loadData()

        HttpUtil.Builder("api/app/v1/hot-search-list").param("from", "1").obPost().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).let {
            it.bindToLifecycle(this).map { ApiResult(it) }.subscribe(Consumer {
                if (!it.showFailureToast(this)) return@Consumer
                 val list = it.data.getString2("list") ?: "[]"
                val gson = Gson()
                val type = typeToken<List<HotSearchBean>>()
                val hotSearches = gson.fromJson<List<HotSearchBean>>(list, type) as ArrayList<HotSearchBean>
                // On an empty list the Consumer returns right after hiding, so no chips are added.
                if (!hotSearches.isEmpty()){
                    tv_hot_search.show()
                    hot_search_container.show()
                }else{
                    tv_hot_search.hide()
                    hot_search_container.hide()
                    return@Consumer
                }
                hotSearches.forEach { hotSearch ->


                    val tv_item = TextView(this)

                    tv_item.backgroundResource = R.drawable.bg_r4_f5
                    tv_item.text = hotSearch.title
                    tv_item.setTextSize(14f)
                    tv_item.gravity = Gravity.CENTER
                    tv_item.textColor = ContextCompat.getColor(tv_item.context, R.color.c_666666)
                    val pxHorizontal = tv_item.context.dip(12)
                    tv_item.setPadding(pxHorizontal, 0, pxHorizontal, 0)

                    val param = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dip(28))
                    // Hot-search chips return only brand_id and brand_name, with the title used as
                    // the brand name, so the caller gets no series extras from this path.
                    tv_item.onClick {
                        val intent = Intent()
                        intent.putExtra("brand_id", hotSearch.brand_id.toString())
                        intent.putExtra("brand_name", hotSearch.title ?: "")
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    hot_search_container.addView(tv_item, param)
                }
            }, Consumer {
                it.printStackTrace()
                showToast("网络开小差儿")
                tv_hot_search.hide()
                hot_search_container.hide()
            })
        }

    }


    /**
     * Shows the matches in a focusable popup that drops down under the title bar; tapping a row
     * saves it to history and returns it as the activity result.
     */
    private fun showSearchReqResult(list: List<SearchBean>) {
        var popWindow: PopupWindow = PopupWindow()

        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_search_result, null)
        val rvResult = contentView.findViewById<RecyclerView>(R.id.rv_search_result)
        val adapter = PositionedHeaderFooterAdapter<SearchBean>(this).setItemLayoutId(R.layout.layout_search_result_item)
                .setItemBinder(object : PositionBinder<SearchBean> {
                    override fun bind(holder: Holder, t: SearchBean, position: Int) {
                        holder.setText(R.id.tv_search_result, t.title ?: "")
                        holder.itemView.onClick {

                            // SearchRecord fields are reused for other meanings: keyword holds
                            // brand_id, series holds series_id, brand and model hold the brand and
                            // series names, and region and source hold the model id and name.
                            // showSearchHistory reads keyword, series, brand and model back.
                            val searchRecord = SearchRecord()
                            searchRecord.extra = t.title
                            searchRecord.brand = t.brand_name
                            searchRecord.keyword = t.brand_id.toString()
                            searchRecord.region = t.model_id.toString()
                            searchRecord.source = t.model_name
                            searchRecord.series = t.series_id.toString()
                            searchRecord.model = t.series_name

                            YourCarApp.getInstance().daoSession.searchHistoryDao.insert(searchRecord)

                            // The extras are written onto this activity's own launch intent, which
                            // is then handed back through setResult.
                            intent.putExtra("brand_id", t.brand_id.toString())
                            intent.putExtra("brand_name", t.brand_name ?: "")
                            intent.putExtra("series_id", t.series_id.toString())
                            intent.putExtra("series_name", t.series_name ?: "")
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                            showSearchHistory()
                            popWindow.dismiss()
                        }
                    }
                })
                .withData(list)


        rvResult.setAdapter(adapter)
        rvResult.setLayoutManager(LinearLayoutManager(this))
        rvResult.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Being focusable lets the popup take touches and key events itself, including Back to
        // dismiss it.
        popWindow?.setFocusable(true)
        popWindow?.setContentView(contentView)
        popWindow?.setWidth(WindowManager.LayoutParams.MATCH_PARENT)
        val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val height = wm.defaultDisplay.height
        // The height fills the screen below the title bar. For example, a 1920px display with a
        // 144px title bar and a 72px status bar gives 1920 - 144 - 72 = 1704px.
        popWindow?.setHeight(height - ll_search_title.height - BarUtils.getStatusBarHeight())
        // Every dismissal hides the keyboard from the search field 200 ms later.
        popWindow?.setOnDismissListener {
            cet_brand_or_series.postDelayed({
                hideKeyboard(cet_brand_or_series)
            },200)
        }
        showKeyboard(cet_brand_or_series)
        // The keyboard is requested first and the popup is shown 200 ms later, anchored under
        // ll_search_title with zero x and y offsets.
        Handler().postDelayed({ popWindow.showAsDropDown(ll_search_title, 0, 0) }, 200)


    }


}
