package com.branerio.imui.ui

import android.view.View

internal fun View.visible() {
    visibility = View.VISIBLE
}

internal fun View.gone() {
    visibility = View.GONE
}

internal fun View.showIf(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

internal fun View.click(action: () -> Unit) {
    setOnClickListener { action() }
}
