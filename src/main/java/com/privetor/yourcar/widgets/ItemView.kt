/*
 * Provides a settings-style row that inflates its own layout and reads an optional icon, label,
 * content text, hint, colors and divider/arrow flags from XML attributes. The constructor only
 * stores these values. onFinishInflate then finds the child views and applies the values to them.
 * tv_content stays public so callers can change the content view directly.
 */
package com.privetor.yourcar.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privetor.yourcar.R

class ItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleInt: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleInt) {

    private lateinit var iv_icon: ImageView
    private lateinit var iv_arrow: ImageView
    private lateinit var v_divier: View
    private lateinit var tv_label: TextView
    lateinit var tv_content: TextView
    /**
     * -1 means no icon attribute was given, and onFinishInflate then hides the icon view.
     */
    private var iconResId = -1
    private var label = ""
    private var contents = "";
    private var contentHint = "";
    private var showDivider = true;
    private var showArrow = true;
    private var contentsColor = -1
    private var labelColor = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_view, this, true)
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.ItemView)
        iconResId = ta.getResourceId(R.styleable.ItemView_icon, -1)
        label = ta.getString(R.styleable.ItemView_label) ?: ""
        contents = ta.getString(R.styleable.ItemView_contents) ?: ""
        contentHint = ta.getString(R.styleable.ItemView_contentHint) ?: ""
        showDivider = ta.getBoolean(R.styleable.ItemView_showDivider, true)
        showArrow = ta.getBoolean(R.styleable.ItemView_showArrow, true)
        // Color.WHITE is -1 as an Int, so a missing color and an explicit white both reach
        // onFinishInflate as -1 and end up as #333333.
        contentsColor = ta.getColor(R.styleable.ItemView_contentsColor, Color.WHITE)
        labelColor = ta.getColor(R.styleable.ItemView_labelColor, Color.WHITE)
        ta.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        iv_icon = findViewById(R.id.iv_icon)
        iv_arrow = findViewById(R.id.iv_arrow)
        v_divier = findViewById(R.id.v_divider)
        tv_label = findViewById(R.id.tv_label)
        tv_content = findViewById(R.id.tv_content)

        if (iconResId == -1) {
            iv_icon.visibility = View.GONE
        } else {
            iv_icon.setImageResource(iconResId)
        }

        if (!showArrow) iv_arrow.visibility = GONE
        if (!showDivider) v_divier.visibility = View.GONE

        // An empty attribute string leaves whatever text or hint the inflated layout already
        // defines.
        if (contents.isNotEmpty()) {
            tv_content.text = contents
        }
        if (label.isNotEmpty()) {
            tv_label.text = label
        }
        if (contentHint.isNotEmpty()) {
            tv_content.hint = contentHint
        }
        if (contentsColor != -1) {
            tv_content.setTextColor(contentsColor)
        } else {
            tv_content.setTextColor(Color.parseColor("#333333"))
        }
        if (labelColor != -1) {
            tv_label.setTextColor(labelColor)
        } else {
            tv_label.setTextColor(Color.parseColor("#333333"))
        }

    }


    /**
     * iv_arrow is assigned in onFinishInflate, so calling this earlier throws because the lateinit
     * field is still unset.
     */
    fun setArrowVisible(visible: Boolean) {
        iv_arrow.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Replaces any text applied from the contents attribute.
     */
    fun setContents(content: String) {
        tv_content.text = content
    }

}
