package app.util2

import com.blankj.utilcode.util.SPStaticUtils
import org.json.JSONObject

/**
 * 当前登录用户, 保存在 SharedPreferences 中
 */
object UserInfo {
    private const val PREFIX = "user_info_"
    private val KEYS = arrayOf("token", "user_id", "uuid", "mobile", "nickname", "avatar", "need_password", "yc_no")

    @JvmStatic
    val token: String?
        get() = read("token")

    @JvmStatic
    val userId: String
        get() = read("user_id") ?: ""

    @JvmStatic
    val uuid: String?
        get() = read("uuid")

    @JvmStatic
    val mobile: String?
        get() = read("mobile")

    @JvmStatic
    val avatar: String?
        get() = read("avatar")

    @JvmStatic
    val nickname: String?
        get() = read("nickname")

    @JvmStatic
    val needPassword: Boolean
        get() = read("need_password") == "true"

    /**
     * 保存登录接口返回的 data (token, user_id, uuid, mobile, avatar, need_password, yc_no ...)
     */
    @JvmStatic
    fun setToken(json: String) {
        val obj = try { JSONObject(json) } catch (e: Exception) { null }
        if (obj == null) {
            SPStaticUtils.put(PREFIX + "token", json)
            return
        }
        save(obj)
    }

    /**
     * 保存注册/资料接口返回的用户信息, 只覆盖其中出现的字段
     */
    @JvmStatic
    fun saveUserInfo(json: String?) {
        val obj = try { JSONObject(json ?: "") } catch (e: Exception) { return }
        save(obj)
    }

    @JvmStatic
    fun clear() {
        for (key in KEYS) {
            SPStaticUtils.remove(storeKey(key))
        }
    }

    private fun save(obj: JSONObject) {
        for (key in KEYS) {
            if (obj.has(key) && !obj.isNull(key)) {
                SPStaticUtils.put(storeKey(key), obj.get(key).toString())
            }
        }
    }

    private fun read(key: String): String? = SPStaticUtils.getString(storeKey(key), null)

    /** Your车号 is kept under the name the account screen reads (user_yc_no) */
    private fun storeKey(key: String) = if (key == "yc_no") "user_yc_no" else PREFIX + key
}
