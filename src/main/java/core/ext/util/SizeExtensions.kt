package core.ext.util

import android.util.Size
import android.util.SizeF
import androidx.annotation.RequiresApi

/**
 * Component function for [Size] providing support for destructuring into  an `width` and `height`.
 */
@RequiresApi(21)
public inline operator fun Size.component1(): Int = width

/**
 * Component function for [Size] providing support for destructuring into  an `width` and `height`.
 */
@RequiresApi(21)
public inline operator fun Size.component2(): Int = height

/**
 * Component function for [SizeF] providing support for destructuring into  an `width` and `height`.
 */
@RequiresApi(21)
public inline operator fun SizeF.component1(): Float = width

/**
 * Component function for [SizeF] providing support for destructuring into  an `width` and `height`.
 */
@RequiresApi(21)
public inline operator fun SizeF.component2(): Float = height
