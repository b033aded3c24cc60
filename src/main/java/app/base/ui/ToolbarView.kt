/*
 * Title bar contract; BaseActivity puts the view from getToolbar above the page layout.
 */
package app.base.ui

import android.view.View

/**
 * 页面标题栏
 */
interface ToolbarView {
    fun showToolbar()

    fun getToolbar(): View

    fun hideToolbar()

    fun setTitle(title: CharSequence?)

    fun addMenuItem(icon: Int, listener: View.OnClickListener?)

    fun addTextButton(textName: String, listener: View.OnClickListener?)
}
