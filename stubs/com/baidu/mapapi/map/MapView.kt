// Stand-in for the Baidu map view (com.baidu.mapapi.map): no map tiles can be had here, so the view
// shows the coordinates and marker titles it is given, with only the members the app calls.
package com.baidu.mapapi.map

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.mapapi.model.LatLng

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val label = TextView(context).apply { gravity = Gravity.CENTER }
    val map: BaiduMap = BaiduMap(label)

    init {
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * These lifecycle calls do nothing here, and onDestroy only clears the markers; the SDK's
     * MapView relies on them to pause, resume and release its map rendering.
     */
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {
        map.clear()
    }
}

class BaiduMap internal constructor(private val label: TextView) {
    var center: LatLng? = null
        private set
    var zoom: Float = 0f
        private set
    val markers = ArrayList<MarkerOptions>()

    fun setMapStatus(update: MapStatusUpdate) {
        center = update.target
        zoom = update.zoom
        show()
    }

    fun addOverlay(options: MarkerOptions) {
        markers.add(options)
        show()
    }

    fun clear() {
        markers.clear()
        show()
    }

    private fun show() {
        val lines = ArrayList<String>()
        center?.let { lines.add("${it.latitude}, ${it.longitude}") }
        markers.forEach { m -> lines.add(m.title ?: "${m.position?.latitude}, ${m.position?.longitude}") }
        label.text = lines.joinToString("\n")
    }
}

class MapStatusUpdate internal constructor(val target: LatLng, val zoom: Float)

object MapStatusUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = MapStatusUpdate(latLng, zoom)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun title(title: String?): MarkerOptions = apply { this.title = title }
}
