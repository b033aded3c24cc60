/*
 * Converts shorts, floats, strings and doubles to android.util.Half. Doubles are narrowed to float
 * first, which loses precision before rounding.
 */
package core.ext.util

import android.util.Half
import androidx.annotation.RequiresApi

@RequiresApi(26)
fun Short.toHalf(): Half {
    return Half.valueOf(this)
}

@RequiresApi(26)
fun Float.toHalf(): Half {
    return Half.valueOf(this)
}

@RequiresApi(26)
fun String.toHalf(): Half {
    return Half.valueOf(this)
}

@RequiresApi(26)
fun Double.toHalf(): Half {
    return Half.valueOf(this.toFloat())
}
