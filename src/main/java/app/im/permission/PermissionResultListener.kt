/*
 * Not a fun interface, so Kotlin callers implement it with an object.
 */
package app.im.permission

/** 权限申请结果：result 为被拒绝的权限 */
interface PermissionResultListener {
    fun onResult(result: List<String>)
}
