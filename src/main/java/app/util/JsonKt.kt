/*
 * Extension helpers that serialize any value with Gson or parse a String with org.json. Each one
 * turns a failure into a fallback value instead of throwing. Every getter parses the whole string
 * again, so reading three keys parses it three times. The fallback is 0 for getInt, false for
 * getBoolean and null for the others.
 */
package app.util

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// 功能: 获取json格式转换的拓展方法
fun Any?.toJson(): String? {
    try {
        // A new Gson is created on each call, and a null receiver gives the string "null" from
        // Gson, not a null return.
        return Gson().toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

fun String.toJSONObject(): JSONObject? {
    try {
        return JSONObject(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

fun String.getInt(key: String): Int {
    try {
        // Only JSONException is caught, so a missing key and a stored 0 both yield 0.
        return JSONObject(this).getInt(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return 0
}

fun String.getObject(key: String): Any? {
    try {
        return JSONObject(this).get(key)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

fun String.getString(key: String): String? {
    try {
        return JSONObject(this).getString(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return null
}

fun String.getBoolean(key: String): Boolean {
    try {
        return JSONObject(this).getBoolean(key)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return false
}

fun String.getDouble(key: String): Double? {
    try {
        // Unlike the other getters this one swallows the exception without printing it, so a
        // missing or non-numeric key quietly gives null.
        return JSONObject(this).getDouble(key)
    } catch (e: JSONException) {
    }

    return null
}

fun String.toJSONArray(): JSONArray? {
    try {
        return JSONArray(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return null
}

/**
 * JSON 字段的字符串值; 缺失或解析失败返回 null
 */
fun String?.getString2(key: String): String? {
    if (this == null) return null
    return try {
        val obj = JSONObject(this)
        // isNull is true both for a missing key and for an explicit JSON null. So {"a":null} gives
        // null here, where getString would return the text "null".
        if (obj.isNull(key)) null else obj.getString(key)
    } catch (e: JSONException) {
        null
    }
}
