package app.util2

import android.app.Activity

object WindowHelper {
    /**
     * 设置窗口透明度 (弹窗显示时变暗, 关闭时恢复 1f)
     */
    @JvmStatic
    fun setWindowAlpha(activity: Activity?, alpha: Float) {
        val window = activity?.window ?: return
        val params = window.attributes
        params.alpha = alpha
        // The change takes effect only when the attributes are set back on the window.
        window.attributes = params
    }
}
