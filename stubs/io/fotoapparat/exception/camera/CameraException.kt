// Stand-in for Fotoapparat (io.fotoapparat): camera failure.
package io.fotoapparat.exception.camera

class CameraException(message: String) : Exception(message)
