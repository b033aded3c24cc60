// Stand-in for Fotoapparat (io.fotoapparat): camera error callback.
package io.fotoapparat.error

import io.fotoapparat.exception.camera.CameraException

interface CameraErrorListener {
    fun onError(e: CameraException)
}
