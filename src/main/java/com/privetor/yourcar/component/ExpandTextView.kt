/*
 * Toggles a text view between a capped line count and unlimited lines on every tap.
 */
package com.privetor.yourcar.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 动态正文：超过 maxLines 时收起，点一下展开/收起
 */
class ExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Read after the superclass constructor has applied XML attributes, so a maxLines given there
     * is kept; any value outside 1 until Int.MAX_VALUE falls back to 5.
     */
    private val collapsedLines = if (maxLines in 1 until Int.MAX_VALUE) maxLines else 5
    var expanded = false
        private set

    init {
        maxLines = collapsedLines
        setOnClickListener {
            expanded = !expanded
            maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
        }
    }
}
