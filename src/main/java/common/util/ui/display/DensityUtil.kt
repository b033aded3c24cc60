/*
 * Converts dp to pixels by density, rounding half up; 10 dp at 1.5 gives 15.
 */
package common.util.ui.display

import android.content.Context

/**
 * dp 转 px
 */
object DensityUtil {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = dp2px(context, dp.toFloat())
}
