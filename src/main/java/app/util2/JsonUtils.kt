/*
 * Wraps Gson and org.json calls so that parse and serialisation failures return fallback values
 * instead of throwing. The serialisers and the fromJson variants build a fresh Gson for each call
 * and return null on any exception. The getX helpers parse the whole string again for every key
 * and return a fixed default when a JSONException occurs.
 */
package app.util2

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {

    fun toJson(obj: Any?): String? {
        return try {
            GsonBuilder().create().toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun parseJsonObject(json: String?): JSONObject? {
        return try {
            JSONObject(json)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }

    }


    /**
     * Returns -1 when the string does not parse, or the key is missing or cannot be converted to
     * an int. getString returns an empty string and getDouble returns 0.0 in the same cases.
     */
    fun getInt(jsonStr: String?, key: String?): Int {
        try {
            return JSONObject(jsonStr).getInt(key)
        } catch (e: JSONException) {

        }

        return -1
    }

    /**
     * Catches every Exception, not only JSONException, and falls back to an empty string.
     */
    fun getValue(jsonStr: String?, key: String?): Any {
        try {
            return JSONObject(jsonStr).get(key) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    fun getString(jsonStr: String?, key: String?): String? {
        try {
            return JSONObject(jsonStr).getString(key)
        } catch (e: JSONException) {

        }

        return ""
    }


    fun getDouble(jsonStr: String?, key: String?): Double? {
        try {
            return JSONObject(jsonStr).getDouble(key)
        } catch (e: JSONException) {

        }

        return 0.0
    }

    fun toJson(map: Map<*, *>?): String? {
        return try {
            GsonBuilder().create().toJson(map)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun toJson(obj: List<*>?): String? {
        return try {
            GsonBuilder().create().toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    /**
     * Gson decodes using typeToken's type, and the result is cast to MutableList<T>, so the token
     * must describe a list of T.
     */
    fun <T> fromJsonList(json: String?, typeToken: TypeToken<*>): MutableList<T>? {
        return try {
            GsonBuilder().create().fromJson<Any>(json, typeToken.type) as MutableList<T>?
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    fun fromJson(json: String?, clazz: Class<*>?): Any? {
        return try {
            GsonBuilder().create().fromJson<Any>(json, clazz as java.lang.reflect.Type?)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    fun parseJsonArray(json: String?): JSONArray? {
        return try {
            JSONArray(json)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    fun getBoolean(jsonStr: String?, key: String?): Boolean {
        try {
            // optBoolean yields false for a missing or non-boolean key, so only an unparsable
            // string reaches the catch.
            return JSONObject(jsonStr).optBoolean(key)
        } catch (e: JSONException) {

        }

        return false
    }
}
