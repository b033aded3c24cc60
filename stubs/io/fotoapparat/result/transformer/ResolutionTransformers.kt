// Stand-in for Fotoapparat (io.fotoapparat): resolution transformers.
@file:JvmName("ResolutionTransformers")
package io.fotoapparat.result.transformer

import io.fotoapparat.parameter.Resolution

fun scaled(scaleFactor: Float): (Resolution) -> Resolution =
        { Resolution((it.width * scaleFactor).toInt(), (it.height * scaleFactor).toInt()) }
