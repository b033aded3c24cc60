// Stand-in for Fotoapparat (io.fotoapparat): photo results, delivered at once.
package io.fotoapparat.result

import android.graphics.Bitmap
import io.fotoapparat.parameter.Resolution

class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

interface WhenDoneListener<T> {
    fun whenDone(it: T?)
}

class PendingResult<T>(private val value: T?) {
    fun <R> transform(f: (T) -> R): PendingResult<R> = PendingResult(value?.let(f))
    fun whenAvailable(f: (T?) -> Unit) {
        // With no value the callback is skipped here; Fotoapparat calls it with null when the
        // result fails.
        if (value != null) f(value)
    }
    fun whenDone(listener: WhenDoneListener<T>) = listener.whenDone(value)
    fun await(): T? = value
}

class PhotoResult(private val photo: BitmapPhoto?) {
    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult(photo)

    /** Scales the photo to the resolution the transformer gives for its own size. */
    fun toBitmap(transformer: (Resolution) -> Resolution): PendingResult<BitmapPhoto> {
        val p = photo ?: return PendingResult(null)
        val size = transformer(Resolution(p.bitmap.width, p.bitmap.height))
        val scaled = Bitmap.createScaledBitmap(p.bitmap, maxOf(1, size.width), maxOf(1, size.height), true)
        return PendingResult(BitmapPhoto(scaled, p.rotationDegrees))
    }
}
