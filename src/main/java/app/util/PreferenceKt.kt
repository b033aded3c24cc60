package app.util

import android.content.Context
import f.c.a.b.x0

// 键值存储的拓展方法
fun Context.clean() {
    // Removes every stored key, not just those set through these helpers.
    x0.a()
}

fun Context.remove(key: String) {
    x0.h(key)
}

/**
 * All these helpers ignore the receiver Context and go through the shared x0 store.
 */
fun Context.getString(key: String, defaultValue: String? = null): String? {
    return x0.a(key, defaultValue)
}

fun Context.getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    return x0.a(key, defaultValue)
}

fun Context.getInt(key: String, defaultValue: Int = 0): Int {
    return x0.a(key, defaultValue)
}

fun Context.getLong(key: String, defaultValue: Long = 0): Long {
    return x0.a(key, defaultValue)
}

fun Context.putString(key: String, value: String?) {
    x0.b(key, value)
}

fun Context.putBoolean(key: String, value: Boolean) {
    x0.b(key, value)
}

fun Context.putInt(key: String, value: Int) {
    x0.b(key, value)
}

fun Context.putLong(key: String, value: Long) {
    x0.b(key, value)
}
