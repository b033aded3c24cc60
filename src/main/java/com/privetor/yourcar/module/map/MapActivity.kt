/*
 * Shows one marker on a Baidu map at coordinates given as the string extras lat and lng, centred
 * at zoom 16. It forwards resume, pause and destroy to the MapView.
 */
package com.privetor.yourcar.module.map

import android.os.Bundle
import app.base.ui.BaseActivity
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.privetor.yourcar.R
import kotlinx.android.synthetic.main.activity_map.*

/**
 * 在地图上显示动态的位置(extras "lat"、"lng")
 */
class MapActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_map

    override fun initView(savedInstanceState: Bundle?) {
        toolbarView?.setTitle("位置")
        // The extras are strings. Missing or non-numeric values become null, and then the map is
        // left unpositioned with a notice.
        val lat = intent.getStringExtra("lat")?.toDoubleOrNull()
        val lng = intent.getStringExtra("lng")?.toDoubleOrNull()
        if (lat == null || lng == null) {
            tv_location.text = "未获取到位置"
            return
        }
        val point = LatLng(lat, lng)
        map_view.map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 16f))
        map_view.map.addOverlay(MarkerOptions().position(point))
        tv_location.text = "$lat, $lng"
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        // The map is paused before super, mirroring onResume, where it resumes after super.
        map_view.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        map_view.onDestroy()
        super.onDestroy()
    }
}
