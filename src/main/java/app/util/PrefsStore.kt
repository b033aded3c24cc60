package app.util

import android.content.Context

// 功能: 运营商登录配置的键值存储, 取值类型与默认值相同
object PrefsStore {
    private const val NAME = "auth_prefs"

    @JvmStatic
    fun get(context: Context, key: String, defaultValue: Any): Any {
        val sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        return when (defaultValue) {
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> sp.getString(key, defaultValue.toString()) ?: defaultValue
        }
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Any) {
        val editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
