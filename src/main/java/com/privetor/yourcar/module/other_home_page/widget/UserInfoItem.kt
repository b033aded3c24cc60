/*
 * Row view that inflates a key/value layout into itself and exposes the two TextViews, so callers
 * set the label and value text directly.
 */
package com.privetor.yourcar.module.other_home_page.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.yourcar.R

class UserInfoItem(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attributeSet, defStyleAttr) {

    var item_key: TextView
    var item_value: TextView

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // Passing this with attachToRoot true adds the layout as children of this LinearLayout and
        // returns this, so the lookups below search those new children.
        val view = inflater.inflate(R.layout.layout_user_info_item, this, true);

        item_key = view.findViewById(R.id.item_user_info_key)
        item_value = view.findViewById(R.id.item_user_info_value)
    }
}
