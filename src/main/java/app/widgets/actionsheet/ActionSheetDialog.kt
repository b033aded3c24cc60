/*
 * Builds a bottom-anchored dialog that lists tappable text rows under an optional title, with a
 * cancel button that dismisses it. builder inflates the layout and creates the dialog, so it must
 * run before any other call, since the dialog and views are lateinit. addSheetItem only records
 * labels and actions; show turns them into rows and opens the dialog.
 */
package app.widgets.actionsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetor.yourcar.R
import org.jetbrains.anko.dip

/**
 * ActionSheetDialog pop-up menu
 */
class ActionSheetDialog(private val context: Context) {

    private lateinit var dialog: Dialog
    private lateinit var tv_title: TextView
    private lateinit var tv_cancel: TextView
    private lateinit var ll_content: LinearLayout
    /**
     * Its width becomes the sheet view's minimum width in builder, so the sheet spans the screen.
     */
    private var display: Display =
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    private var sheetItemList =
        ArrayList<SheetItem>()

    /**
     * Calls into the dialog, so builder must already have run.
     */
    fun setCancelableOnTouchOutside(cancel: Boolean): ActionSheetDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this@ActionSheetDialog
    }

    /**
     * Rows are built only here, so items added after show() never appear. ll_content is
     * cleared first, so a second show() builds the rows once more.
     */
    fun show() {
        ll_content.removeAllViews()
        setSheetItems()
        dialog.show()
    }

    fun builder(): ActionSheetDialog {
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_action_sheet,
            null
        )

        // 获取自定义Dialog布局中的控件
        view.minimumWidth = display.width
        ll_content = view.findViewById(R.id.ll_content)
        tv_title = view.findViewById(R.id.tv_title)
        tv_cancel = view.findViewById(R.id.tv_cancel)

        // Cancel closes the dialog without running any item action.
        tv_cancel.setOnClickListener { dialog.dismiss() }
        // 定义Dialog布局和参数
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        val window = dialog.window
        // Bottom-start gravity with x and y of 0 pins the sheet to the bottom-left corner; if the
        // window is null, these settings are skipped.
        window?.setGravity(Gravity.START or Gravity.BOTTOM)
        var lp = window?.attributes
        lp?.x = 0
        lp?.y = 0
        window?.attributes = lp
        return this@ActionSheetDialog
    }

    fun setCancelable(cancel: Boolean): ActionSheetDialog {
        dialog.setCancelable(cancel)
        return this@ActionSheetDialog
    }

    fun setTitle(title: String): ActionSheetDialog {
        // The title becomes visible only through this call; otherwise it keeps the layout's
        // visibility.
        tv_title.visibility = View.VISIBLE
        tv_title.text = title
        return this@ActionSheetDialog
    }


    fun addSheetItem(
        label: String,
        action: (() -> Unit)?
    ): ActionSheetDialog {
        // Only stored here; rows are built from the list when show runs.
        sheetItemList.add(SheetItem(label, action))
        return this@ActionSheetDialog
    }

    /**
     * Add each item of the menu
     */
    private fun setSheetItems() {
        // Each item gets a bold 48dp row, and a 1dp divider follows every row but the last, so
        // four items give four rows and three dividers, 4*48 + 3 = 195dp.
        val size = sheetItemList.size
        for (i in 0 until size) {
            val tv = TextView(context).apply {
                setTextColor(ContextCompat.getColor(context, R.color.c_333333))
                textSize = 16F
                text = sheetItemList[i].label
                gravity = Gravity.CENTER
                paint.isFakeBoldText = true//粗体
            }
            val params =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.dip(48)
                )
            tv.layoutParams = params
            // Set the click event of the menu item
            tv.setOnClickListener {
                // The callback runs before dismiss. A null action only dismisses.
                sheetItemList[i].action?.invoke()
                dialog.dismiss()
            }
            ll_content.addView(tv)
            var line = View(context)
            line.setBackgroundColor(Color.parseColor("#f0f0f0"))
            var lparams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.dip(1)
                )
            line.layoutParams = lparams
            if (i != sheetItemList.size - 1) {
                ll_content.addView(line)
            }
        }
    }
}
