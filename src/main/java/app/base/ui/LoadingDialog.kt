/*
 * Modal spinner dialog whose icon turns only while shown, with a message line that appears only
 * for non-empty text.
 */
package app.base.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.privetor.yourcar.R

/**
 * 加载中对话框
 */
class LoadingDialog(context: Context) : Dialog(context) {
    private val ivLoad: ImageView
    private val tvMessage: TextView

    init {
        setContentView(R.layout.dialog_load_content)
        // A transparent window background, so only the layout's own content is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        // The non-null assertions fail at construction if the layout lacks these ids.
        ivLoad = findViewById<ImageView>(R.id.iv_load0)!!
        tvMessage = findViewById<TextView>(R.id.tv_message)!!
        tvMessage.visibility = View.GONE
    }

    fun setMessage(message: CharSequence?) {
        tvMessage.text = message
        // Null or empty text hides the line; for example showLoading() with its default null
        // leaves only the spinner.
        tvMessage.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun show() {
        super.show()
        // One full turn per second around the icon's centre, repeated forever at constant speed
        // until dismiss clears it.
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 1000
        rotate.repeatCount = Animation.INFINITE
        rotate.interpolator = LinearInterpolator()
        ivLoad.startAnimation(rotate)
    }

    override fun dismiss() {
        ivLoad.clearAnimation()
        super.dismiss()
    }
}
