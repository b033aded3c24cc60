// Stand-in for Fotoapparat (io.fotoapparat): lens and flash selectors (pick one of the available).
@file:JvmName("Selectors")
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Flash

fun back(): (Iterable<LensPosition>) -> LensPosition? = { it.firstOrNull { p -> p == LensPosition.Back } }
fun front(): (Iterable<LensPosition>) -> LensPosition? = { it.firstOrNull { p -> p == LensPosition.Front } }

fun off(): (Iterable<Flash>) -> Flash? = { it.firstOrNull { f -> f == Flash.Off } }
fun autoFlash(): (Iterable<Flash>) -> Flash? = { it.firstOrNull { f -> f == Flash.Auto } }
fun on(): (Iterable<Flash>) -> Flash? = { it.firstOrNull { f -> f == Flash.On } }
fun torch(): (Iterable<Flash>) -> Flash? = { it.firstOrNull { f -> f == Flash.Torch } }
