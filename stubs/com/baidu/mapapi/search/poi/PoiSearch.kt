// Stand-in for the Baidu map SDK POI search (com.baidu.mapapi.search.poi): no map service here;
// places come from the list the stand-in holds (a test fills PoiSearch.places), searched by city
// and typed text, one page at a time, answered on the main thread.
package com.baidu.mapapi.search.poi

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.search.core.PoiInfo

class PoiSearch private constructor() {
    private var listener: OnGetPoiSearchResultListener? = null
    private var destroyed = false

    fun setOnGetPoiSearchResultListener(l: OnGetPoiSearchResultListener?) {
        listener = l
    }

    fun searchInCity(option: PoiCitySearchOption): Boolean {
        if (destroyed) return false
        val keyword = option.keyword.orEmpty()
        val found = places.filter { p ->
            (option.city.isNullOrEmpty() || p.city.isNullOrEmpty() || p.city == option.city) &&
                    (keyword.isEmpty() || p.name.orEmpty().contains(keyword) || p.address.orEmpty().contains(keyword))
        }
        val page = found.drop(option.pageNum * option.pageCapacity).take(option.pageCapacity)
        val result = PoiResult(if (page.isEmpty()) null else page, found.size)
        Handler(Looper.getMainLooper()).post { if (!destroyed) listener?.onGetPoiResult(result) }
        return true
    }

    fun destroy() {
        destroyed = true
        listener = null
    }

    companion object {
        /** The places the search knows (a test fills it). */
        @JvmStatic val places: MutableList<PoiInfo> = mutableListOf()

        @JvmStatic fun newInstance() = PoiSearch()
    }
}

class PoiCitySearchOption {
    var city: String? = null
        private set
    var keyword: String? = null
        private set
    var pageNum = 0
        private set
    var pageCapacity = 10
        private set

    fun city(city: String?) = apply { this.city = city }
    fun keyword(keyword: String?) = apply { this.keyword = keyword }
    fun pageNum(num: Int) = apply { pageNum = num }
    fun pageCapacity(capacity: Int) = apply { pageCapacity = capacity }
}

interface OnGetPoiSearchResultListener {
    fun onGetPoiResult(result: PoiResult?)
    fun onGetPoiDetailResult(result: PoiDetailResult?)
    fun onGetPoiDetailResult(result: PoiDetailSearchResult?)
    fun onGetPoiIndoorResult(result: PoiIndoorResult?)
}

class PoiDetailResult

class PoiIndoorResult
