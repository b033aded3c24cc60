// Stand-in for Anko (org.jetbrains.anko): dp/px conversion and layout size constants.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun Context.px2dip(px: Int): Float = px.toFloat() / resources.displayMetrics.density

fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)
fun View.px2dip(px: Int): Float = context.px2dip(px)

fun Fragment.dip(value: Int): Int = requireContext().dip(value)
fun Fragment.dip(value: Float): Int = requireContext().dip(value)
