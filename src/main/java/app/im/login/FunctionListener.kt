/*
 * Adapts a lambda to ViewBinder, forwarding each bind call's holder and data to it.
 */
package app.im.login

import app.ui.list.base.ViewBinder
import com.peldevia.adapterlibrary.interfaces.Holder as ViewHolder

class FunctionListener(val function: (ViewHolder, Any?) -> Unit) : ViewBinder<Any> {
    override fun bind(holder: ViewHolder, data: Any?) {
        function(holder, data)
    }


}
