/*
 * Builds launchers for the gallery picker and the camera under fixed request codes. It copies the
 * returned image into a timestamped JPEG in the cache directory. A launcher does nothing when its
 * context is not an Activity. resultPath returns null for other request codes, for a non-OK
 * result, and for missing data.
 */
package com.imkit.imui.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * "更多"面板的动作：选照片、拍照。结果在 Activity.onActivityResult 里交给 resultPath 取得本地文件路径。
 */
object ActionDisposal {
    const val REQUEST_PICTURE = 7101
    const val REQUEST_CAMERA = 7102

    @JvmStatic
    fun picture(): (Context) -> Unit = { ctx ->
        (ctx as? Activity)?.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
    }

    @JvmStatic
    fun camera(): (Context) -> Unit = { ctx ->
        (ctx as? Activity)?.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    /** 选中/拍下的图片复制到缓存目录，返回路径；不是这两个请求或没有结果时返回 null */
    @JvmStatic
    fun resultPath(context: Context, requestCode: Int, resultCode: Int, data: Intent?): String? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        // The file is created only once a branch opens it for writing; other request codes return
        // before that.
        val file = File(context.cacheDir, "im_${System.currentTimeMillis()}.jpg")
        when (requestCode) {
            REQUEST_PICTURE -> {
                val input = data.data?.let { context.contentResolver.openInputStream(it) } ?: return null
                input.use { i -> FileOutputStream(file).use { i.copyTo(it) } }
            }
            REQUEST_CAMERA -> {
                // Without EXTRA_OUTPUT the camera returns only a small thumbnail bitmap under
                // "data". That bitmap is what gets saved, at JPEG quality 90.
                val bitmap = data.extras?.get("data") as? Bitmap ?: return null
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            else -> return null
        }
        return file.absolutePath
    }
}
