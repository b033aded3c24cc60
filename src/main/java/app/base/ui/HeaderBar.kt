/*
 * Wraps a header bar layout that is inflated once and exposed through ToolbarView. Each setter
 * looks up its child view by id on every call.
 */
package app.base.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.privetor.yourcar.R

open class HeaderBar (context: Context) : ToolbarView {
    /**
     * With a null parent the attach flag has no effect: the inflated root itself is returned, with
     * no layout params from a parent.
     */
    val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_header_bar, null, true)
    override fun showToolbar() {
        rootView.visibility = View.VISIBLE
    }

    override fun getToolbar(): View {
        return rootView
    }

    override fun hideToolbar() {
        rootView.visibility = View.GONE
    }

    override fun setTitle(title: CharSequence?) {
        val textView = rootView.findViewById<TextView>(R.id.tv_title)
        textView.text = title
    }

    /**
     * There is only one right-hand image button, so each call replaces the previous icon. A null
     * listener keeps any listener set earlier.
     */
    override fun addMenuItem(icon: Int, listener: View.OnClickListener?) {
        val ivRight = rootView.findViewById<ImageButton>(R.id.ib_right)
        ivRight.setImageResource(icon)
        if (listener != null) {
            ivRight.setOnClickListener(listener)
        }
    }

    /**
     * Follows the same rule as addMenuItem on the right text view: the text is replaced, and a
     * null listener leaves the old one in place.
     */
    override fun addTextButton(textName: String, listener: View.OnClickListener?) {
        val textView = rootView.findViewById<TextView>(R.id.tv_right)
        textView.text = textName
        if (listener != null) {
            textView.setOnClickListener(listener)
        }
    }
}
