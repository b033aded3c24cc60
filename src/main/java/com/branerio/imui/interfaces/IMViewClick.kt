/*
 * Callback receiving the clicked view and its chat message.
 */
package com.branerio.imui.interfaces

import android.view.View

interface IMViewClick {
    fun msgClick(view: View, msg: IimMsg)
}
