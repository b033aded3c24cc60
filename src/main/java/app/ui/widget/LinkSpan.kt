package app.ui.widget

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * 可点击的文字片段：点击时执行 onClick，用链接色、不加下划线
 */
class LinkSpan(private val onClick: (View) -> Unit) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
