/*
 * Callback receiving the id of the user whose header was clicked.
 */
package com.branerio.imui.interfaces

interface HeaderClickListener {
    fun onHeaderClick(userId: String)
}
