// Stand-in for the video extension of the Fotoapparat camera (lib.camera.video.capture): a
// recording writes the bytes a test gives it (or an empty file) to the target file.
package lib.camera.video.capture

import android.os.SystemClock
import camera.ext.video.Video
import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.Resolution
import java.io.File

class VideoCapture(private val fotoapparat: Fotoapparat) {
    private var maxDurationMs = 0
    private var target: File? = null
    private var callback: ((Video?) -> Unit)? = null
    private var startedAt = -1L

    val isRecording: Boolean get() = startedAt >= 0

    fun duration(ms: Int) = apply { maxDurationMs = ms }
    fun file(file: File) = apply { target = file }
    fun onResult(f: (Video?) -> Unit) = apply { callback = f }

    fun start() {
        if (fotoapparat.isStarted) startedAt = SystemClock.uptimeMillis()
    }

    fun stop() {
        if (!isRecording) return
        val elapsed = SystemClock.uptimeMillis() - startedAt
        startedAt = -1L
        val file = target ?: run { callback?.invoke(null); return }
        file.parentFile?.mkdirs()
        file.writeBytes(nextBytes ?: ByteArray(0))
        var duration = nextDurationMs ?: elapsed
        if (maxDurationMs > 0) duration = minOf(duration, maxDurationMs.toLong())
        callback?.invoke(Video(file, nextResolution, duration))
    }

    /** Drops the recording: nothing is delivered. */
    fun cancel(deleteFile: Boolean) {
        startedAt = -1L
        if (deleteFile) target?.delete()
    }

    companion object {
        /** What the next recording holds (a test sets these). */
        @JvmStatic var nextBytes: ByteArray? = null
        @JvmStatic var nextResolution = Resolution(1920, 1080)
        @JvmStatic var nextDurationMs: Long? = null
    }
}
