package cameraview.util

import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object CameraFileUtil {
    /**
     * 把图片存为 <外部存储>/<dir>/picture_<毫秒>.jpg，返回路径；没有图片或写入失败时返回 ""
     */
    @JvmStatic
    fun saveBitmap(dir: String, bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        return try {
            val folder = File(Environment.getExternalStorageDirectory(), dir)
            // The mkdirs result is not checked. If the folder is still missing, opening the stream
            // throws, and the method returns "".
            folder.mkdirs()
            // The name carries only the millisecond, so two saves within the same millisecond
            // overwrite each other.
            val file = File(folder, "picture_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
