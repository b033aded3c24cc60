/*
 * Helpers for message screens: one posts a status change for a message record to the server, one
 * builds a popup list of business types with the current choice highlighted, and one dims or
 * restores the host activity's window. showSingleSelect dims the window to 0.8 while it builds the
 * popup, and the popup's dismiss listener puts it back to 1.0, so the dimming lasts until the
 * popup closes. The caller still has to show the returned popup. Tapping a row closes the popup
 * first and then passes the chosen type to the callback.
 */
package app.im.event

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.IBaseView
import com.privetor.yourcar.data.msg.BusinessType
import app.util.applySchedulersLifeLoading
import app.util.isNotNull
import app.util.toColor
import app.util.setVisible as visibleOrGone
import app.list.adapter.SimpleListViewAdapter
import app.util2.ApiResult
import io.reactivex.Observable
import org.jetbrains.anko.textColor

object MsgHelp {
    fun updateMsgStatus(mView: IBaseView, record_id: String, status: String) {
        val observable: Observable<String> = HttpUtil.Builder("api/app/v1/msg-update-status")
                .param("record_id", record_id)
                .param("status", status)
                .obPost()

        // The success handler ignores the wrapped response, so callers get no result. A failure is
        // only printed as a stack trace.
        observable.applySchedulersLifeLoading(mView).map { ApiResult(it) }.subscribe({ }, { it.printStackTrace() })


    }


    /**
     * select is compared with business_keys. If no item matches, no row is highlighted; if several
     * items share that key, all of them are.
     */
    fun showSingleSelect(mView: IBaseView, list: List<BusinessType>, select: String, choseBack: (BusinessType) -> Unit): PopupWindow {
        val contentView: View = LayoutInflater.from(mView.activity()).inflate(R.layout.msg_moment_pop, null)
        // Both sides wrap their content; the final true makes the popup focusable so it takes
        // key and touch input.
        val popWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true

        contentView.findViewById<View>(R.id.back).setOnClickListener { popWindow.dismiss() }
        // Touching outside the popup dismisses it. Turning off clipping lets the popup extend past
        // the screen bounds.
        popWindow.isOutsideTouchable = true
        popWindow.isClippingEnabled = false
        //设置PopupWindow的背景
        popWindow.setBackgroundDrawable(ColorDrawable(0))
        // The full alpha is restored only while the activity is still present.
        popWindow.setOnDismissListener {
            if (mView.activity().isNotNull()) {
                backgroundAlpha(mView.activity(), 1.0f)
            }

        }
        contentView.findViewById<ListView>(R.id.select_view)
                .setAdapter(SimpleListViewAdapter<BusinessType>(mView.activity())
                        .setItemLayoutId(R.layout.item_msg_moment_key)
                        .withData(list)
                        .setItemBinder { holder, type ->
                            val tvText = holder.getView<TextView>(R.id.tv_subtitle)
                            val vIcon = holder.getView<ImageView>(R.id.v_icon)

                            // With select "a", the row whose business_keys is "a" gets c_ff6600
                            // and a visible icon, and every other row gets c_333333 and a hidden
                            // icon. Both branches are always set so that recycled rows don't keep
                            // a stale highlight.
                            tvText.textColor = if (type.business_keys == select) {
                                R.color.c_ff6600.toColor(mView.activity())
                            } else {
                                R.color.c_333333.toColor(mView.activity())
                            }

                            vIcon.visibleOrGone(type.business_keys == select)

                            tvText.text = type.name

                            holder.itemView.setOnClickListener {
                                // Dismissing before the callback means the dismiss listener
                                // restores the window alpha before the caller reacts to the
                                // choice.
                                popWindow.dismiss()
                                choseBack.invoke(type)
                            }

                        }
                )

        // The dimming is applied when the popup is built, not when it is shown.
        backgroundAlpha(mView.activity(), 0.8f)

        return popWindow
    }

    /**
     * The window attributes must be written back for the new alpha to take effect. If the activity
     * or its window is null, nothing changes. 1.0 is fully opaque, and lower values dim the
     * window.
     */
    fun backgroundAlpha(activity: Activity?, bgalpha: Float) {
        val lp: WindowManager.LayoutParams? = activity?.window?.attributes
        lp?.alpha = bgalpha

        activity?.window?.attributes = lp
    }
}
