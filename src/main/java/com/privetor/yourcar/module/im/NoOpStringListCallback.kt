/*
 * Permission result listener that ignores every result it receives.
 */
package com.privetor.yourcar.module.im

import app.im.permission.PermissionResultListener

object NoOpStringListCallback : PermissionResultListener {
    override fun onResult(result: List<String>) {}
}
