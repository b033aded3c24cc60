/*
 * Takes no argument, unlike app.permission's listener of the same name.
 */
package app.im.permission

/** 权限被拒绝 */
interface PermissionDeniedListener {
    fun onDenied()
}
