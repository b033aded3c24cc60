// Stand-in for Fotoapparat (io.fotoapparat): camera configuration (selectors kept as given).
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash

data class CameraConfiguration(
        val focusMode: Any? = null,
        val frameProcessor: Any? = null,
        val exposureCompensation: Any? = null,
        val previewResolution: Any? = null,
        val previewFpsRange: Any? = null,
        val photoResolution: Any? = null
)

/**
 * Only flash can change here; Fotoapparat's update also covers focus and exposure.
 */
class UpdateConfiguration(val flashMode: ((Iterable<Flash>) -> Flash?)?) {
    class Builder {
        private var flashMode: ((Iterable<Flash>) -> Flash?)? = null
        fun flash(selector: (Iterable<Flash>) -> Flash?) = apply { flashMode = selector }
        fun build() = UpdateConfiguration(flashMode)
    }
}
