package com.privetor.yourcar.widgets.car_select.data

/**
 * 品牌/车系搜索结果一条（api/app/v1/brand-or-series 的 data.list[]）
 */
data class SearchBean(
    val title: String?,
    val brand_id: String?,
    val brand_name: String?,
    val model_id: String?,
    val model_name: String?,
    val series_id: String?,
    val series_name: String?
)
