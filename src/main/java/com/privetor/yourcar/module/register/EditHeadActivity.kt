/*
 * Shows the image whose path arrives in the "pic" extra in zoom_image, links shade_view to it and
 * adds a confirm view to the title bar. Tapping confirm takes the bitmap from getShadeBitmap and
 * saves it as a JPEG in the external cache on a background thread. It then hands the file path
 * back to the caller under "result" with RESULT_OK and closes.
 */
package com.privetor.yourcar.module.register

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.base.ui.ToolbarView as ITitleBar
import app.util2.loader
import com.blankj.utilcode.util.ImageUtils
import kotlinx.android.synthetic.main.activity_edit_head.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.uiThread
import java.io.File

class EditHeadActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_head
    }

    override fun createTitle(): ITitleBar? {
        // When the base class returns no title bar, none is shown and no confirm view is added.
        return super.createTitle()?.apply {
            // The confirm button only fits into a RelativeLayout based title bar
            (getToolbar() as? RelativeLayout)?.let { layout ->
                val confirmView = TextView(this@EditHeadActivity).apply {
                    text = "确定"
                    textSize = 14f
                    textColorResource = R.color.text2
                    setOnClickListener { savePic() }
                }
                // The view wraps its text, sits at the right edge, is centred vertically and is
                // inset 15dp.
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.rightMargin = this@EditHeadActivity.dip(15)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                layout.addView(confirmView, params)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // The caller must put the image path under the "pic" key.
        val path = intent.getStringExtra("pic")
        zoom_image.loader().load(path)
        shade_view.setZoomImageView(zoom_image)
    }

    private fun savePic() {
        // The bitmap is read on the UI thread, before the background work starts.
        val bitmap = zoom_image.getShadeBitmap()
        showLoading("保存中")
        doAsync {
            // The millisecond timestamp gives each save its own file name.
            val file = File(externalCacheDir, "head_" + System.currentTimeMillis() + ".jpg")
            ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG)
            // The loading view, the result and finish() run back on the UI thread once the save
            // call returns.
            uiThread {
                hideLoading()
                val intent = Intent()
                intent.putExtra("result", file.absolutePath)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
