/*
 * Builds a share popup from layout_share_dialog. Each of the four platform buttons maps to a Umeng
 * SHARE_MEDIA value, hands it to a ShareBoardClickListener that holds the share content, and then
 * closes the popup; cancel only closes it. The popup is returned unshown.
 */
package com.privetor.yourcar.widget.share

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.privetor.yourcar.R
import com.privetor.yourcar.module.share.ShareUtil
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 底部分享弹窗：点平台按钮即分享标题、副标题、链接和图片，结果以 toast 提示；调用方负责 showAtLocation
 */
object ShareDialog {

    @JvmStatic
    @JvmOverloads
    fun create(activity: Activity, type: String, id: String?, title: String, content: String,
               shareUrl: String, picUrl: String, from: String? = null): PopupWindow {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_share_dialog, null)
        // Passing true for focusable lets the popup take touches and the back key.
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
        popup.animationStyle = R.style.assess_dialog_anim
        val listener = ShareUtil.ShareBoardClickListener(activity, title, content, shareUrl, picUrl,
                ShareUtil.ShareToastListener(activity))
        mapOf(R.id.tv_share_wechat to SHARE_MEDIA.WEIXIN, R.id.tv_share_moments to SHARE_MEDIA.WEIXIN_CIRCLE,
                R.id.tv_share_qq to SHARE_MEDIA.QQ, R.id.tv_share_weibo to SHARE_MEDIA.SINA).forEach { (viewId, platform) ->
            view.findViewById<android.view.View>(viewId).setOnClickListener {
                // Passes null as the first argument along with the chosen platform, then closes
                // the popup.
                listener.onclick(null, platform)
                popup.dismiss()
            }
        }
        view.findViewById<android.view.View>(R.id.tv_share_cancel).setOnClickListener { popup.dismiss() }
        return popup
    }
}
