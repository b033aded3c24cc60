/*
 * Shows a popup menu of text rows next to an anchor view: above it when the anchor is in the lower
 * third of the screen, below it otherwise. Callers chain addItem, then builder, then show. builder
 * creates the rows and sizes and configures the window, and it must run before show because the
 * window and arrow views are lateinit and set only there.
 */
package app.ui.popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.util.show as visible
import app.util2.log
import androidx.core.content.ContextCompat
import com.privetor.yourcar.R
import org.jetbrains.anko.dip

class CommonPop constructor(
    private val activity: Activity,
    private val anchorView: View
) {

    companion object {
        /**
         * Held in the companion object, so every CommonPop shares one value, and each show
         * overwrites it.
         */
        var anchorBelow = false
    }

    private var list = ArrayList<PopItem>()
    private lateinit var container: LinearLayout
    private lateinit var popupWindow: PopupWindow
    /**
     * Assigning the attributes back is what applies the new alpha to the window.
     */
    private fun backgroundAlpha(activity: Activity, alpha: Float) {
        val lp: WindowManager.LayoutParams? = activity.window.attributes.apply {
            this.alpha = alpha
        }
        activity.window.attributes = lp
    }

    private lateinit var up: ImageView
    private lateinit var down: ImageView
    /**
     * Items added after builder get no row, because rows are created only in builder.
     */
    fun addItem(label: String, action: (() -> Unit)?): CommonPop {
        this@CommonPop.list.add(PopItem(label,action))
        return this@CommonPop
    }

    fun show() {
        val array = IntArray(2)
        anchorView.getLocationOnScreen(array)
        val dropHeight = anchorView.measuredHeight


        // Anchor in the lower third of the screen: show the pop above it
        anchorBelow = array[1] > activity.resources.displayMetrics.heightPixels * 2 / 3
        log(anchorBelow)
        // On a 1920 px tall screen the threshold is 1280 px, so an anchor at y 1400 makes down
        // visible and one at y 600 makes up visible.
        if (anchorBelow) {
            down.visible()
        } else {
            up.visible()
        }
        if (anchorBelow) {
            // The left edge sits 123dp left of the anchor, and y lifts the popup by its height
            // minus 15dp; with an anchor at y 1400 px, a 300 px popup and 3x density, y = 1400 -
            // 300 + 45 = 1145.
            popupWindow.showAtLocation(
                anchorView,
                Gravity.NO_GRAVITY, array[0] - activity.dip(123),
                array[1] - popupWindow.height + activity.dip(15)
            )
        } else {
            popupWindow.showAsDropDown(anchorView, -activity.dip(123), activity.dip(3), Gravity.START or Gravity.BOTTOM)

        }
    }

    fun builder(): CommonPop {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.layout_common_pop, null)
        up = view.findViewById(R.id.iv_up)
        down = view.findViewById(R.id.iv_down)
        popupWindow = PopupWindow()

        popupWindow.width = activity.dip(160)
        popupWindow.contentView = view
        popupWindow.isFocusable = true
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        popupWindow.isOutsideTouchable = true// 点击之外的地方，PopupWindow消失
        popupWindow.isClippingEnabled = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))// 如需要点击外部PopupWindow消失则必须设置
        popupWindow.setOnDismissListener {
            backgroundAlpha(activity, 1f)
        }
        // Dimming happens here at build time, not in show; the dismiss listener above resets alpha
        // to 1.
        backgroundAlpha(activity, 0.5f)
        container = view.findViewById(R.id.pop_container)
        // Each item gets a 57dp row, and a 1dp divider follows every row but the last, so three
        // items give three rows and two dividers.
        for (i in 0 until list.size) {
            val tv = TextView(activity).apply {
                setTextColor(ContextCompat.getColor(context, R.color.c_333333))
                textSize = 18F
                text = list[i].label
                gravity = Gravity.CENTER

            }

            tv.setOnClickListener {
                list[i].action?.invoke()
                popupWindow.dismiss()
            }
            tv.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.dip(57)
                )
            container.addView(tv)
            val line = View(activity).apply {
                setBackgroundColor(Color.parseColor("#f0f0f0"))
            }
            val lparams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                   activity.dip(1)
                )
            line.layoutParams = lparams
            if (i != list.size - 1) {
                container.addView(line)
            }
        }
        // Zero specs mean UNSPECIFIED, so the container reports its natural height; three items
        // give 3*57 + 2*1 = 173dp of rows and dividers before the extra 12dp is added.
        container.measure(0,0)
        popupWindow.height = container.measuredHeight+activity.dip(12)
        return this@CommonPop

    }

}
