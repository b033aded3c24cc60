/*
 * When the popup closes, restores the window to full opacity and clears the shared municipality
 * flag.
 */
package com.privetor.yourcar.widgets.address_picker

import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow

class PopupDismissListener(
    private val attributes: WindowManager.LayoutParams?,
    private val window: Window?
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        attributes?.alpha = 1.0f
        // Reassigning the attributes is what applies the alpha change.
        window?.attributes = attributes
        AddressPicker.isMunicipality = false
    }

}
