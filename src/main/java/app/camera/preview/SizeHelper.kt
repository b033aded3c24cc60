/*
 * The ratio is width divided by height, e.g. 1280x720 gives 1.78; with minWidth 1000 and rate
 * 1.78, the sizes 640x480, 1280x720 and 1920x1080 yield 1280x720.
 */
package app.camera.preview

import android.hardware.Camera
import kotlin.math.abs

/**
 * 选相机尺寸：按宽从小到大，取第一个宽大于 minWidth 且宽高比与 rate 相差不超过 0.2 的；没有就取宽高比最接近 rate 的
 */
object SizeHelper {
    fun getPreviewSize(sizes: List<Camera.Size>, minWidth: Int, rate: Float): Camera.Size = pick(sizes, minWidth, rate)

    private fun pick(sizes: List<Camera.Size>, minWidth: Int, rate: Float): Camera.Size {
        val sorted = sizes.sortedBy { it.width }
        // An empty list makes the fallback null and the non-null assertion throw; ties in the
        // fallback go to the narrowest size.
        return sorted.firstOrNull { it.width > minWidth && abs(ratio(it) - rate) <= 0.2f }
                ?: sorted.minByOrNull { abs(ratio(it) - rate) }!!
    }

    private fun ratio(s: Camera.Size) = s.width.toFloat() / s.height
}
