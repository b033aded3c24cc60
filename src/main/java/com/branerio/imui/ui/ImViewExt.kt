/*
 * Shorthand for setting a click listener from a no-argument lambda.
 */
package com.branerio.imui.ui

import android.view.View

internal fun View.click(action: () -> Unit) {
    setOnClickListener { action() }
}
