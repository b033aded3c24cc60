/*
 * Image load callbacks: start, finish, loaded bitmap and failure.
 */
package com.branerio.imui.interfaces

import android.graphics.Bitmap

interface ImageLoadListener {
    fun start()
    fun onFinish()
    /** 返回 true 表示自己显示了图片 */
    fun onLoaded(bitmap: Bitmap?): Boolean
    fun onFailed()
}
