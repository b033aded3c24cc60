// Stand-in for the Fotoapparat camera library (io.fotoapparat): no camera device here, so the
// camera keeps its state in memory and a photo is made from the bitmap a test hands it.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.parameter.Zoom
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PendingResult
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

class Fotoapparat internal constructor(
        val context: Context,
        private val lensSelector: (Iterable<LensPosition>) -> LensPosition?,
        private val errorListener: CameraErrorListener?,
        var configuration: CameraConfiguration
) {
    var isStarted = false
        private set
    var lensPosition: LensPosition? = lensSelector(LensPosition.all)
        private set
    var flash: Flash = Flash.Off
        private set
    var zoom = 0f
        private set

    fun start() {
        if (lensPosition == null) {
            errorListener?.onError(CameraException("no camera for the chosen lens"))
            return
        }
        isStarted = true
    }

    fun stop() {
        isStarted = false
    }

    /** The photo is the bitmap a test gave [nextPhoto]; none given, or camera stopped: null. */
    fun takePicture(): PhotoResult {
        val bitmap = nextPhoto
        // No device is read: the photo is the test bitmap, or none when stopped, while Fotoapparat
        // captures from the camera asynchronously.
        val photo = if (isStarted && bitmap != null) BitmapPhoto(bitmap, nextRotation) else null
        return PhotoResult(photo)
    }

    fun switchTo(lens: (Iterable<LensPosition>) -> LensPosition?, cameraConfiguration: CameraConfiguration) {
        lensPosition = lens(LensPosition.all)
        configuration = cameraConfiguration
    }

    fun updateConfiguration(update: UpdateConfiguration) {
        update.flashMode?.invoke(Flash.all)?.let { flash = it }
    }

    fun setZoom(level: Float) {
        // Any level is stored here; Fotoapparat accepts only 0 to 1 and throws on other levels.
        zoom = level
    }

    /**
     * Always reports variable zoom up to maxZoom, whatever the lens; Fotoapparat reads this from
     * the device.
     */
    fun getCapabilities(): PendingResult<Capabilities> =
            PendingResult(Capabilities(Zoom.VariableZoom(maxZoom)))

    companion object {
        /** What the next takePicture() hands back (a test sets it). */
        @JvmStatic var nextPhoto: Bitmap? = null
        @JvmStatic var nextRotation: Int = 0
        @JvmStatic var maxZoom: Int = 60
        /** The last camera built, so a test can read its state. */
        @JvmStatic var current: Fotoapparat? = null
    }
}

class FotoapparatBuilder(private val context: Context) {
    private var lens: (Iterable<LensPosition>) -> LensPosition? = io.fotoapparat.selector.back()
    private var errorListener: CameraErrorListener? = null
    private var configuration = CameraConfiguration()
    var scaleType: ScaleType = ScaleType.CenterCrop
        private set
    var cameraView: CameraView? = null
        private set

    /**
     * The focus view is ignored here; Fotoapparat uses it to show focus and to focus on tap.
     */
    fun focusView(view: FocusView?) = this
    fun lensPosition(selector: (Iterable<LensPosition>) -> LensPosition?) = apply { lens = selector }
    fun previewScaleType(type: ScaleType) = apply { scaleType = type }
    fun logger(logger: Logger) = this
    fun cameraErrorCallback(listener: CameraErrorListener) = apply { errorListener = listener }
    fun into(view: CameraView) = apply { cameraView = view }
    fun focusMode(selector: Any?) = apply { configuration = configuration.copy(focusMode = selector) }
    fun frameProcessor(processor: Any?) = apply { configuration = configuration.copy(frameProcessor = processor) }
    fun exposureCompensation(selector: Any?) = apply { configuration = configuration.copy(exposureCompensation = selector) }
    fun previewResolution(selector: Any?) = apply { configuration = configuration.copy(previewResolution = selector) }
    fun previewFpsRange(selector: Any?) = apply { configuration = configuration.copy(previewFpsRange = selector) }
    fun photoResolution(selector: Any?) = apply { configuration = configuration.copy(photoResolution = selector) }

    fun build(): Fotoapparat = Fotoapparat(context, lens, errorListener, configuration).also { Fotoapparat.current = it }
}
