// Stand-in for the maker's toolkit library (com.toolkit.ktx, not served): Bundle.insert as called.
package com.toolkit.ktx

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Puts a value of any of the common types under key; other types go in as their string. */
fun Bundle.insert(key: String, value: Any?) {
    when (value) {
        null -> putString(key, null)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Boolean -> putBoolean(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> putString(key, value.toString())
    }
}
