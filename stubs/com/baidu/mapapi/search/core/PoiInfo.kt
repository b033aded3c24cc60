// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): a place.
package com.baidu.mapapi.search.core

import com.baidu.mapapi.model.LatLng

class PoiInfo @JvmOverloads constructor(
        var name: String? = null,
        var address: String? = null,
        var city: String? = null,
        var location: LatLng? = null
)

class PoiDetailInfo(var name: String? = null, var address: String? = null)
