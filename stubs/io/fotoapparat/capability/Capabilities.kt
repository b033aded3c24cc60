// Stand-in for Fotoapparat (io.fotoapparat): what the camera can do.
package io.fotoapparat.capability

import io.fotoapparat.parameter.Zoom

class Capabilities(val zoom: Zoom)
