// Stand-in for Fotoapparat (io.fotoapparat): camera parameters.
package io.fotoapparat.parameter

sealed class Flash {
    object Off : Flash()
    object On : Flash()
    object Auto : Flash()
    object Torch : Flash()

    companion object {
        /**
         * AutoRedEye, which Fotoapparat also offers, is missing here.
         */
        val all: List<Flash> get() = listOf(Off, On, Auto, Torch)
    }
}

enum class ScaleType { CenterCrop, CenterInside }

data class Resolution(@JvmField val width: Int, @JvmField val height: Int)

sealed class Zoom {
    object FixedZoom : Zoom()
    data class VariableZoom(val maxZoom: Int) : Zoom()
}
