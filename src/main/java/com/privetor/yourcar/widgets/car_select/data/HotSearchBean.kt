package com.privetor.yourcar.widgets.car_select.data

/**
 * 热门搜索一条（api/app/v1/hot-search-list 的 data.list[]）
 */
data class HotSearchBean(val title: String?, val brand_id: String?)
