package app.util2

import com.google.gson.Gson
import org.json.JSONObject

/**
 * 公共配置 (api/app/v1/common-params 的 data)
 */
object UrlConfig {
    var commonParams: String = ""

    val cityVersion: String
        get() = value("city_version")

    val cityUrl: String
        get() = value("city_url")

    fun getUserProtocolUrl(): String = value("user_agreement_url")

    fun getPrivacyProtocolUrl(): String = value("privacy_policy_url")

    fun getServicePhone(): String = value("service_phone")

    private fun json(): JSONObject = try { JSONObject(commonParams) } catch (e: Exception) { JSONObject() }

    private fun value(key: String): String = json().optString(key, "")

    object Urls {
        fun isOneKeyLoginEnabled(): Boolean = json().optBoolean("one_key_login", false)

        fun addCarTip(): String = value("add_car_tip")

        fun commonParamInfo(): CommonParamInfo? = try {
            Gson().fromJson(commonParams, CommonParamInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }
}

class CommonParamInfo {
    var share: Share? = null

    class Share {
        var inviteFriends: InviteFriends? = null
    }

    class InviteFriends {
        var title: String? = null
        var subTitle: String? = null
        var shareUrl: String? = null
        var picUrl: String? = null
    }
}
