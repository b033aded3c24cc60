/*
 * Key-value persistence helpers written as Context extensions, each delegating to the default
 * SPStaticUtils store. A getter returns its default when the key is absent, and a putter
 * overwrites any earlier value under the key.
 */
package app.util

import android.content.Context
import com.blankj.utilcode.util.SPStaticUtils

// 键值存储的拓展方法
fun Context.clean() {
    // Removes every entry in that store at once, including entries written outside these helpers.
    SPStaticUtils.clear()
}

fun Context.remove(key: String) {
    SPStaticUtils.remove(key)
}

/**
 * All these helpers ignore the receiver Context and go through the shared SPStaticUtils store.
 */
fun Context.getString(key: String, defaultValue: String? = null): String? {
    return SPStaticUtils.getString(key, defaultValue)
}

fun Context.getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    return SPStaticUtils.getBoolean(key, defaultValue)
}

fun Context.getInt(key: String, defaultValue: Int = 0): Int {
    return SPStaticUtils.getInt(key, defaultValue)
}

fun Context.getLong(key: String, defaultValue: Long = 0): Long {
    return SPStaticUtils.getLong(key, defaultValue)
}

fun Context.putString(key: String, value: String?) {
    // Stored values keep their type. A key written with putInt must be read back with getInt,
    // because reading it through another getter makes SharedPreferences throw ClassCastException.
    SPStaticUtils.put(key, value)
}

fun Context.putBoolean(key: String, value: Boolean) {
    SPStaticUtils.put(key, value)
}

fun Context.putInt(key: String, value: Int) {
    SPStaticUtils.put(key, value)
}

fun Context.putLong(key: String, value: Long) {
    SPStaticUtils.put(key, value)
}
