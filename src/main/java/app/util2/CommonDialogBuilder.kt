package app.util2

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.privetor.yourcar.R

/**
 * 通用提示框: 标题、内容 (或自定义 View)、取消/确定按钮; 按钮先关闭对话框再回调
 */
class CommonDialogBuilder(private val context: Context) {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var contentView: View? = null
    private var gravity: Int? = null
    private var cancelable = true
    private var single = false
    private var positiveText: CharSequence = "确定"
    private var negativeText: CharSequence = "取消"
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null

    fun setTitle(title: CharSequence?) = apply { this.title = title }

    fun noTitle() = apply { this.title = null }

    fun setMessage(message: CharSequence?) = apply { this.message = message }

    fun setContentView(view: View?) = apply { this.contentView = view }

    fun setGravity(gravity: Int) = apply { this.gravity = gravity }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun singleButton() = apply { this.single = true }

    fun setPositiveText(text: CharSequence) = apply { this.positiveText = text }

    fun setNegativeText(text: CharSequence) = apply { this.negativeText = text }

    fun setPositiveListener(listener: View.OnClickListener?) = apply { this.positiveListener = listener }

    fun setNegativeListener(listener: View.OnClickListener?) = apply { this.negativeListener = listener }

    fun build(): Dialog {
        val dialog = Dialog(context)
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_common, null)
        val tvTitle = root.findViewById<TextView>(R.id.tv_title)
        val tvMessage = root.findViewById<TextView>(R.id.tv_message)
        val flContent = root.findViewById<FrameLayout>(R.id.fl_content)
        val tvNegative = root.findViewById<TextView>(R.id.tv_negative)
        val tvPositive = root.findViewById<TextView>(R.id.tv_positive)
        tvTitle.text = title
        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        tvMessage.text = message
        gravity?.let { tvMessage.gravity = it }
        contentView?.let {
            tvMessage.visibility = View.GONE
            flContent.addView(it)
        }
        tvPositive.text = positiveText
        tvNegative.text = negativeText
        tvNegative.visibility = if (single) View.GONE else View.VISIBLE
        tvPositive.setOnClickListener {
            dialog.dismiss()
            positiveListener?.onClick(it)
        }
        tvNegative.setOnClickListener {
            dialog.dismiss()
            negativeListener?.onClick(it)
        }
        dialog.setContentView(root)
        dialog.setCancelable(cancelable)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
}
