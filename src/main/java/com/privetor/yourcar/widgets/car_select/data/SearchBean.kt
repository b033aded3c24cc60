package com.privetor.yourcar.widgets.car_select.data

/**
 * 品牌/车系搜索结果(api/app/v1/brand-or-series 的 data.list)
 */
data class SearchBean(
    val title: String? = null,
    val brand_id: String? = null,
    val brand_name: String? = null,
    val model_id: String? = null,
    val model_name: String? = null,
    val series_id: String? = null,
    val series_name: String? = null
)

/**
 * 热门搜索(api/app/v1/hot-search-list 的 data.list)
 */
data class HotSearchBean(
    val title: String? = null,
    val brand_id: String? = null
)
