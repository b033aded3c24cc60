/*
 * Chat row whose content is a single padded, grey-backed TextView showing the message's text().
 * createItemView builds it, decoratorItemView rebinds the text, and floatBaseView returns the same
 * TextView.
 */
package com.branerio.imui.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.branerio.imui.interfaces.IimMsg

/** 文字、语音、视频和通知消息：气泡里显示 text() */
class TextImView(mContext: Context) : RealImView(mContext) {
    // lateinit: createItemView runs inside the superclass constructor, before an initializer here would reset it
    private lateinit var tvText: TextView

    override fun createItemView(contentView: LinearLayout): View {
        // 10 dp converted to pixels by screen density, for example 30 px at density 3.
        val p = (10 * resources.displayMetrics.density).toInt()
        tvText = TextView(context).apply {
            setPadding(p, p, p, p)
            textSize = 15f
            setTextColor(Color.parseColor("#333333"))
            setBackgroundColor(Color.parseColor("#F0F0F0"))
        }
        return tvText
    }

    override fun decoratorItemView(item: IimMsg) {
        tvText.text = item.text()
    }

    override fun floatBaseView(): View = tvText
}
