/*
 * Builds a small popup menu for a chat peer with a blacklist toggle and two report actions, and
 * dims the host Activity while it is open. The caller gets the PopupWindow back and must show it
 * itself. When it is dismissed, by an item or by an outside touch, the window alpha goes back to
 * 1.
 */
package app.im.login

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.yourcar.R
import app.base.ui.IBaseView as BaseView
import app.util.clickWithTrigger
import app.util.isNotNull
import app.util.isNull
import app.util2.CommonDialogBuilder
import app.util2.WindowHelper
import org.jetbrains.anko.dip

object IMPopUpHelp {

    /**
     *    展示PopupWindow
     */
    fun showIMBlack(mView: BaseView, status: Int, identity: String, blackOpt: () -> Unit): PopupWindow? {
        // Returns null without building anything when the view has no Activity.
        if (mView.activity().isNull()) return null
        val contentView = LayoutInflater.from(mView.activity()).inflate(R.layout.layout_im_black, null)
        val blackIv = contentView.findViewById<ImageView>(R.id.iv_im_black)
        val blackTextTv = contentView.findViewById<TextView>(R.id.tv_im_black)
        // Status 0 offers adding the peer to the blacklist and 1 offers removing them. Any other
        // value keeps the layout's default icon and text.
        when (status) {
            0 -> {
                blackIv.setImageResource(R.drawable.ic_im_add_black)
                blackTextTv.text = "拉黑拒收"
            }
            1 -> {
                blackIv.setImageResource(R.drawable.ic_im_delete_black)
                blackTextTv.text = "取消拉黑"
            }
        }
        // Focusable window of 160 by 170 dp, so it takes touch and key focus while shown.
        val window = PopupWindow(contentView, mView.activity()!!.dip(160), mView.activity()!!.dip(170), true)
        // 设置contentView
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        window.isOutsideTouchable = true
        window.isClippingEnabled = false
        // A transparent background is set so that touches outside the window reach it and dismiss
        // it.
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setOnDismissListener {
            if (mView.activity().isNotNull()) {
                WindowHelper.setWindowAlpha(mView.activity(), 1F)
            }
        }
        contentView.findViewById<LinearLayout>(R.id.ll_black).clickWithTrigger {
            when (status) {
                0 -> {
                    // Adding to the blacklist asks for confirmation first and passes blackOpt on.
                    // Removal at status 1 runs at once, without a dialog.
                    CommonDialogBuilder(mView.activity()!!)
                            .setGravity(Gravity.CENTER)
                            .setMessage("拉黑后不会再收到TA的消息\n，是否确定？").setPositiveText("确认拉黑")
                            .setPositiveListener(View.OnClickListener {
                                IMBlacklistHelper.addBlack(identity, mView, blackOpt)
                            }).build().show()
                }
                1 -> IMBlacklistHelper.removeBlack(identity, mView)
            }
            window.dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.ll_report).clickWithTrigger {
            CommonDialogBuilder(mView.activity()!!)
                    .setGravity(Gravity.CENTER)
                    .setMessage("确定举报此人？").setPositiveText("确定")
                    .setPositiveListener(View.OnClickListener {
                        // This report is confirmed first and sends action code "2". The home item
                        // below sends "1" with no dialog.
                        IMBlacklistHelper.reportAction(mView, identity, "2")
                    }).build().show()
            window.dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.ll_home).clickWithTrigger {
            IMBlacklistHelper.reportAction(mView, identity, "1")
            window.dismiss()
        }
        // The dismiss listener sets this 0.8 alpha back to 1.
        WindowHelper.setWindowAlpha(mView.activity(), 0.8f)
        return window
    }
}
