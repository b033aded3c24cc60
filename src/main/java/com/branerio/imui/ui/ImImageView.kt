/*
 * Shows an image message as a sized thumbnail: createItemView builds the ImageView,
 * decoratorItemView clears it, sizes it from the message image's dimensions and loads its thumb
 * through AppConfig's loader, and floatBaseView returns that same view, so createItemView must run
 * first.
 */
package com.branerio.imui.ui

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.im.base.common.AppConfig
import com.branerio.imui.interfaces.IimMsg
import org.jetbrains.anko.dip

class ImImageView(mContext: Context) : RealImView(mContext) {
    override fun createItemView(contentView: LinearLayout): View {
        iv_img = ImageView(context)
        iv_img!!.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        return iv_img!!
    }

    // lateinit: createItemView runs inside the superclass constructor, before an initializer here would reset it
    lateinit var iv_img: ImageView

    override fun decoratorItemView(item: IimMsg) {
        iv_img?.setImageDrawable(null)
        val img = (item.img())
        val width = img.width
        val height = img.height
        var viewWidth: Int
        var viewHeight = context.dip(140)
        // A zero or negative height stops here, leaving the view cleared and unsized.
        if (height <= 0) return
        val rate = (height) / (width).toFloat()
        Log.d("display", "$width:$height++$rate")
        // Size the image box from a 140 base, keeping the aspect ratio
        if (width < viewHeight && height < viewHeight) {
            iv_img?.setScaleType(ImageView.ScaleType.FIT_CENTER)
            viewWidth = viewHeight
        } else if (rate < 1) {
            viewWidth = viewHeight
            viewHeight = (height * viewHeight / width.toFloat()).toInt()
            iv_img?.setScaleType(ImageView.ScaleType.CENTER_CROP)
        } else if (rate > 3) {
            // More than three times taller than wide: a fixed narrow strip, cropped.
            viewWidth = context.dip(56)
            iv_img?.setScaleType(ImageView.ScaleType.CENTER_CROP)
        } else {
            // Otherwise height stays at the base and width scales; 300x600 with a 420 px base
            // gives 210x420.
            viewWidth = (width * viewHeight / height.toFloat()).toInt()
            iv_img?.setScaleType(ImageView.ScaleType.CENTER_CROP)
        }
        iv_img?.setLayoutParams(LinearLayout.LayoutParams(viewWidth, viewHeight))
        AppConfig.imageLoader().load(img.thumb, iv_img!!, null)
    }

    override fun floatBaseView(): ImageView {
        return iv_img!!
    }
}
