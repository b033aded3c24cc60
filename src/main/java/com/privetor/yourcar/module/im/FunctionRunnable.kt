/*
 * Adapts a plain lambda into a permission-denied listener that runs it on each denial.
 */
package com.privetor.yourcar.module.im

import app.im.permission.PermissionDeniedListener

class FunctionRunnable(private val function: () -> Unit) : PermissionDeniedListener {
    override fun onDenied() {
        function.invoke()
    }
}
