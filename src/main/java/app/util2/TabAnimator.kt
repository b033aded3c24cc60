package app.util2

import com.google.android.material.tabs.TabLayout

/**
 * 选中的 Tab 放大, 未选中的还原
 */
object TabAnimator {
    private const val SCALE_SELECTED = 1.2f

    fun animateTabScale(tab: TabLayout.Tab?, scaleUp: Boolean) {
        val view = tab?.view ?: return
        val scale = if (scaleUp) SCALE_SELECTED else 1f
        view.animate().scaleX(scale).scaleY(scale).setDuration(200).start()
    }
}
