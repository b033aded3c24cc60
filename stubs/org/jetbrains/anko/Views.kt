// Stand-in for Anko (org.jetbrains.anko): view properties, find, and the small view-building DSL.
package org.jetbrains.anko

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

/**
 * Reading this property or the other resource properties below throws
 * UnsupportedOperationException here, where Anko throws AnkoException.
 */
var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("write only")
    set(v) = setTextColor(ContextCompat.getColor(context, v))

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("write only")
    set(v) = setBackgroundResource(v)

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("write only")
    set(v) = setBackgroundColor(ContextCompat.getColor(context, v))

var View.leftPadding: Int
    get() = paddingLeft
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id)!!
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

inline fun ViewGroup.textView(init: TextView.() -> Unit): TextView = TextView(context).apply(init).also { addView(it) }
inline fun ViewGroup.imageView(init: ImageView.() -> Unit): ImageView = ImageView(context).apply(init).also { addView(it) }
/**
 * Init runs on a plain FrameLayout or LinearLayout here, while Anko's builders give _FrameLayout
 * and _LinearLayout with lparams helpers.
 */
inline fun ViewGroup.frameLayout(init: FrameLayout.() -> Unit): FrameLayout = FrameLayout(context).apply(init).also { addView(it) }
inline fun ViewGroup.linearLayout(init: LinearLayout.() -> Unit): LinearLayout = LinearLayout(context).apply(init).also { addView(it) }
