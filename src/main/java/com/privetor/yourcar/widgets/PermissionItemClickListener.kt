/*
 * A single-method callback whose implementers receive the row's key string.
 */
package com.privetor.yourcar.widgets

/**
 * 权限行的详情区被点击时回调，key 为该行的权限标识
 */
interface PermissionItemClickListener {
    fun onPermissionItemClick(key: String)
}
