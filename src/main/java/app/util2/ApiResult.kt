/*
 * Parses a JSON server response into success, code, message and data, all settled once in init. A
 * "status" of 0 or 1, or a boolean status, sets success. A code in the 2000 or 6000 ranges then
 * forces it true. A code in the 3000 range shows a toast and logs the user out while the object is
 * being built. Null or malformed JSON leaves success false, code 0 and an empty message and data.
 */
package app.util2

import android.content.Context
import android.widget.Toast
import app.login.helper.LoginHelper
import app.util.NumberUtil
import com.privetor.yourcar.YourCarApp
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNREACHABLE_CODE")
class ApiResult(json: String?) {

    var success: Boolean
    var message: String?
    var data: String
    var code: Int

    /**
     * 判断状态码，如果请求失败展示错误信息，返回false
     * @return status,是否请求成功
     */
    fun showFailureToast(context: Context?): Boolean {
        if (!success && context != null) {
            Toast.makeText(context, message ?: "网络开小差儿", Toast.LENGTH_SHORT).show()
        }
        return success;
    }

    init {
        var success = false
        var code = -1
        var message: String? = ""
        var data = ""
        // Locals shadow the fields until the end of init. Bad input becomes an empty object, so
        // every later lookup fails into its default instead of throwing.
        var obj = try { JSONObject(json ?: "") } catch (ignored: JSONException) { JSONObject() }
        try {
            code = obj.getInt("status")
        } catch (ignored: JSONException) {
        }

        // A missing or non-integer status leaves code at -1, so {"status":true} reaches the else
        // branch and gives success true.
        when (code) {
            0 -> success = false
            1 -> success = true
            else ->
                try {
                    success = obj.getBoolean("status")
                } catch (ignored: JSONException) {
                }
        }

        try {
            data = obj.getString("data")
        } catch (ignored: JSONException) {
        }

        // code is reused here: the status value is replaced by "code", read as an int, else as a
        // string via NumberUtil.parseInt, else 0.
        code = try {
            obj.getInt("code")
        } catch (ignored: JSONException) {
            try {
                NumberUtil.parseInt(obj.getString("code"))
            } catch (ignored1: JSONException) {
                0
            }
        }

        // 2000- 查询业务成功
        // 3001- 用户未登录
        // 6000- 操作成功
        if (code in 2000..2999 || code in 6000..6999) {
            success = true
        }


        try {
            message = obj.getString("msg")
        } catch (e: JSONException) {
            try {
                message = obj.getString("error")
            } catch (ignored: JSONException) {
            }

        }

        //登录失效，执行退出逻辑
        if (code in 3001..3999) {
            // This block runs after message is parsed, so the toast can show the server's own
            // text.
            val application = YourCarApp.getInstance()
            Toast.makeText(application, message ?: "登录已失效，请重新登录", Toast.LENGTH_SHORT).show()
            LoginHelper.logout(application)
        }

        this.code = code
        this.success = success
        this.message = message
        this.data = data
    }
}
