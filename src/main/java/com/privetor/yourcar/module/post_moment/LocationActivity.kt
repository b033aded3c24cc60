/*
 * Lets the user pick a nearby place and returns its name to the caller as the "address" extra with
 * RESULT_OK. On start it asks LocationHelper for the current position. It keeps the city as the
 * search scope and the district as the default keyword, and fills the refreshable list with the
 * POIs that came with that fix. Typing, the search key, pull-to-refresh and load-more all run a
 * city POI search through PoiSearch. The shared page field tells onGetPoiResult whether to replace
 * or extend the list. The PoiSearch instance is created in initView and destroyed in onDestroy.
 */
package com.privetor.yourcar.module.post_moment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.location.BDLocation
import com.baidu.location.Poi
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.data.LocationBean
import app.util.hide
import app.util.noDataView
import app.util.show
import app.util2.log
import app.util2.LocationHelper
import app.list.adapter.PositionedHeaderFooterAdapter
import app.list.adapter.SimpleListAdapter
import app.permission.PermissionDeniedListener
import app.permission.PermissionGrantedListener
import app.permission.PermissionRequest
import app.ui.list.base.PositionBinder
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.layout_location.*
import java.util.ArrayList

class LocationActivity : BaseActivity() {
    private var list = ArrayList<Poi>()
    /**
     * Search scope for every city search. It stays empty until a location fix arrives and is
     * passed unchanged to PoiCitySearchOption.city.
     */
    private var city = ""
    /**
     * Set to the district on the first fix, then overwritten by every text change in the search
     * box.
     */
    private var keyWord = ""
    /**
     * Zero-based page index passed to pageNum. Refresh and the search key set it to 0, load-more
     * adds one, and onGetPoiResult reads it to choose setData or appendData. It starts at 1, so a
     * result handled before any reset goes through appendData.
     */
    private var page = 1
    private lateinit var rvAdapter: SimpleListAdapter<LocationBean>
    /**
     * Must be created before any searchInCity call, and is released in onDestroy.
     */
    private lateinit var poiSearch: PoiSearch

    override fun getLayoutId(): Int {
        return R.layout.layout_location
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        toolbarView?.hideToolbar()


        location_back.setOnClickListener { v ->
            onBackPressed()
        }
        // Each row shows the POI name and address. Tapping a row returns only the name, as the
        // "address" extra, and closes the screen.
        location_refresh_layout.setAdapter(PositionedHeaderFooterAdapter<LocationBean>(this)
                .setItemBinder(object : PositionBinder<LocationBean> {
                    override fun bind(holder: Holder, item: LocationBean, position: Int) {
                        holder.setText(R.id.location_title, item.name)
                        holder.setText(R.id.location_sub_title, item.address)
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent()
                                intent.putExtra("address", item.name)
                                this@LocationActivity.setResult(Activity.RESULT_OK, intent)
                                this@LocationActivity.finish()
                            }
                        })
                    }

                })
                .setItemLayoutId(R.layout.layout_location_item))
        // Pull-to-refresh restarts at page 0, while load-more asks for the next page of 20.
        location_refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                loadPoiData(true)
            }

        })
        location_refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadPoiData(false)
            }
        })
        location_refresh_layout.stopRefresh()
        // This view is shown again by onGetPoiResult whenever the list ends up empty after a
        // result.
        location_refresh_layout.noDataView(R.drawable.ic_no_location, "暂无附近位置")
        poiSearch = PoiSearch.newInstance()
        // Search results arrive asynchronously here. Only the city search result changes the list;
        // detail results are just logged.
        poiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {

            }

            override fun onGetPoiDetailResult(result: PoiDetailResult?) {

            }

            override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {
                if (result != null) {
                    if (result.poiDetailInfoList?.isEmpty() == false) {
                        for (info in result.poiDetailInfoList) {
                            log("poi_detail:" + info.address)
                        }
                    }
                }
            }

            override fun onGetPoiResult(result: PoiResult?) {
                // A null result, or a null or empty allPoi, goes to the else branch.
                if (result != null && result.allPoi?.isEmpty() == false) {
                    location_refresh_layout.emptyView.hide()
                    val list = arrayListOf<LocationBean>()

                    // Page 0 marks a new search, so its rows replace the list; any other page is
                    // appended. For example, the first load-more after a refresh sets page to 1,
                    // and its 20 rows are added after the 20 already shown.
                    if (page == 0) {
                        for (info in result.allPoi) {
                            list.add(LocationBean(info.name, info.address))
                        }
                        location_refresh_layout.setData(list)
                    } else {
                        for (info in result.allPoi) {
                            list.add(LocationBean(info.name, info.address))
                        }
                        location_refresh_layout.appendData(list)
                    }
                    // The empty view was hidden above and is shown again only if the adapter's
                    // list is still empty after the update.
                    if (location_refresh_layout.list.size == 0) {
                        location_refresh_layout.emptyView.show()
                    }
                } else {
                    // An empty list still goes through setData or appendData. A new search with no
                    // hits therefore clears the old rows, while an empty further page leaves them
                    // in place.
                    val list = arrayListOf<LocationBean>()
                    if (page == 0) {
                        location_refresh_layout.setData(list)
                    } else {
                        location_refresh_layout.appendData(list)
                    }

                    if (location_refresh_layout.list.size == 0) {
                        location_refresh_layout.emptyView.show()
                    }
                }
            }
        })
        // The request is asynchronous. A null fix returns early and leaves city and keyword empty.
        LocationHelper.getInstance().requestLocation(this, object : LocationHelper.LocationCallback {
            override fun onLocation(bdLocation: BDLocation?) {
                if (bdLocation == null) {
                    return
                }
                city = bdLocation.city.orEmpty()
                keyWord = bdLocation.district.orEmpty()
                val list = arrayListOf<LocationBean>()

                // The list is replaced only when the fix carries at least one POI; otherwise it is
                // left as it was.
                if (bdLocation?.poiList != null && bdLocation.poiList.size != 0) {
                    for (info in bdLocation.poiList) {
                        list.add(LocationBean(info.name, info.addr))
                    }
                    location_refresh_layout.setData(list)
                }
            }
        })
        location_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                keyWord = location_search.text.toString()

                // 输入变化一秒后搜索
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        goSearch(keyWord)
                    }
                }, 1000)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The Search or Done key starts a new search at page 0 once location permission is
        // confirmed. Returning false leaves the key event unconsumed.
        location_search.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                page = 0
                PermissionRequest.request(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .check(PermissionGrantedListener {
                            poiSearch.searchInCity(PoiCitySearchOption().city(city).keyword(keyWord).pageNum(page).pageCapacity(20));
                        }, PermissionDeniedListener { showToast("没有定位权限") })
            }
            false
        })

        initRecyclerView()
    }

    /**
     * Builds a second adapter for rv, with the same row binding and the same click result as the
     * refresh layout's adapter.
     */
    private fun initRecyclerView() {
        rvAdapter = SimpleListAdapter<LocationBean>(this).setItemBinder { holder, data ->
                holder.setText(R.id.location_title,data.name)
                holder.setText(R.id.location_sub_title, data.address)
                holder.itemView.setOnClickListener {
                    val intent = Intent()
                    intent.putExtra("address", data.name)
                    setResult(Activity.RESULT_OK, intent);
                    finish()
                }
            }
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = rvAdapter
    }

    /**
     * The page is changed before the permission check. A denied request after a load-more
     * therefore still leaves the page advanced by one.
     */
    private fun loadPoiData(refresh: Boolean) {
        if (refresh) {
            page = 0;
        } else {
            page++;
        }

        PermissionRequest.request(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check(PermissionGrantedListener {
                    poiSearch.searchInCity(PoiCitySearchOption().city(city).keyword(keyWord).pageNum(page).pageCapacity(20));
                }, PermissionDeniedListener { showToast("没有定位权限") })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy and releases the search instance created in initView.
        poiSearch.destroy()
    }

    /**
     * An empty keyword does nothing. With the GPS provider enabled, it calls autoRefresh and then
     * stopRefresh on the list. With GPS off, the model check shows a toast straight away; on other
     * devices, location permission is requested and the same two calls run once it is granted.
     */
    private fun goSearch(keyWord: String) {
        if (keyWord.length > 0) {
            val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location_refresh_layout.autoRefresh()

                location_refresh_layout.stopRefresh()
            } else {
                if (isVivoX9()) {
                    showToast("暂无定位权限，请去设置里开启")
                } else {
                    PermissionRequest.request(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                            .check(PermissionGrantedListener {
                                location_refresh_layout.autoRefresh()

                                location_refresh_layout.stopRefresh()

                            }, PermissionDeniedListener { showToast("暂无定位权限，请去设置里开启") })
                }
            }
        }
    }

    /**
     * The model is logged first and then compared as one exact, case-sensitive string.
     */
    private fun isVivoX9(): Boolean {
        log(android.os.Build.MODEL)
        return "vivo X9" == android.os.Build.MODEL
    }
}
