/*
 * Image width, height and thumbnail; a non-empty thumb selects image rows.
 */
package com.branerio.imui.model

data class ImgInfo(val width: Int, val height: Int, val thumb: String)
