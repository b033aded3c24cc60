/*
 * Loads an image URL into an ImageView, with an optional listener.
 */
package com.branerio.imui.interfaces

import android.widget.ImageView

interface ImageLoader {
    fun load(url: String, imageView: ImageView, listener: ImageLoadListener?)
}
