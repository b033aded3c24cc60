// Stand-in for the Luban image compressor (top.zibin.luban): compresses through Bitmap (sampled
// down to at most 1280 px on the long side, JPEG quality 60) into the cache directory.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context) {
    private var ignoreKb = 100

    fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

    /** Files up to ignoreBy KB, and files that are not images, come back as they are. */
    fun get(path: String): File {
        val source = File(path)
        if (!source.exists() || source.length() <= ignoreKb * 1024L) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return source
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return source
        val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        val out = File(dir, "${System.currentTimeMillis()}_${source.nameWithoutExtension}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        return out
    }

    companion object {
        private const val MAX_SIDE = 1280

        @JvmStatic fun with(context: Context) = Luban(context)
    }
}
