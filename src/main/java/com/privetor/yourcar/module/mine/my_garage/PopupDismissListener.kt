/*
 * Restores the activity window to full opacity when the license popup is dismissed, undoing its
 * dimming.
 */
package com.privetor.yourcar.module.mine.my_garage

import android.app.Activity
import android.widget.PopupWindow
import app.util2.WindowHelper

internal class PopupDismissListener(private val activity: Activity) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        WindowHelper.setWindowAlpha(activity, 1f)
    }
}
