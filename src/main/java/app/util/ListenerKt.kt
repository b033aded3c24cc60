/*
 * Creates a fresh adapter, lets the caller configure it in a receiver block, then registers it on
 * the view.
 */
package app.util

import android.widget.TextView
import com.google.android.material.tabs.TabLayout

infix fun TextView.onTextChanged(init: TextWatcherAdapter.() -> Unit) {
    val adapter = TextWatcherAdapter()
    adapter.init()
    // Each call adds another listener, and earlier ones stay registered.
    this.addTextChangedListener(adapter)
}

fun TabLayout.onTabSelected(init: TabSelectionAdapter.() -> Unit) {
    val adapter = TabSelectionAdapter()
    adapter.init()
    this.addOnTabSelectedListener(adapter)
}
