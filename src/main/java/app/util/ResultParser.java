package app.util;

import android.content.Context;

import org.json.JSONObject;

import app.auth.TokenManager;

public class ResultParser {

    /** 运营商返回结果中的错误说明 */
    public static String parseErrorType(JSONObject result) {
        if (result == null) return "";
        String desc = result.optString("resultDesc", result.optString("desc", ""));
        return desc.isEmpty() ? result.toString() : desc;
    }

    /** 电信：以已取得的 accessCode 与 gwAuth 构造 token */
    public static void login(Context context, String accessCode, String number, String gwAuth, String appId, String appKey,
                             boolean isFinish, long callUptime, long startUptime, long startTimeMillis) {
        TokenManager manager = TokenManager.getInstance();
        manager.init(context, appKey);
        manager.requestToken(accessCode, gwAuth, isFinish, startUptime, startTimeMillis);
    }
}
