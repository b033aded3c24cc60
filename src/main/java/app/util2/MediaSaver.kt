package app.util2

import android.app.Activity
import android.content.ContentValues
import android.provider.MediaStore
import java.io.File

/**
 * 把下载好的图片存入系统相册
 */
object MediaSaver {
    fun saveImage(activity: Activity, file: File): Boolean {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        resolver.openOutputStream(uri)?.use { out ->
            file.inputStream().use { it.copyTo(out) }
        } ?: return false
        return true
    }
}
