// Stand-in for Fotoapparat (io.fotoapparat): the camera lenses.
package io.fotoapparat.characteristic

sealed class LensPosition {
    object Back : LensPosition()
    object Front : LensPosition()

    companion object {
        val all: List<LensPosition> get() = listOf(Back, Front)
    }
}
