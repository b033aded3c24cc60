// Stand-in for Anko (org.jetbrains.anko.sdk27.coroutines): click and checked-change listeners from lambdas
// (the stand-in runs the handler directly on the main thread instead of in a coroutine).
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton

/**
 * The handler here is a plain lambda, not a suspend one, and takes no coroutine context.
 */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}
