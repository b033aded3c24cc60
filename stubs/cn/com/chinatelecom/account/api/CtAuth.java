/* Stand-in for the China Telecom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package cn.com.chinatelecom.account.api;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    /** Access code and masked number the carrier would hand out; only a test's own call sets them. */
    private static volatile String token;
    private static volatile String number;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public static void setToken(String value, String maskedNumber) {
        token = value;
        number = maskedNumber;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        JSONObject result = new JSONObject();
        try {
            if (token == null) {
                result.put("result", -1).put("msg", "carrier sign-in unavailable");
            } else {
                JSONObject data = new JSONObject().put("number", number).put("accessCode", token)
                        .put("gwAuth", UUID.randomUUID().toString());
                result.put("result", 0).put("data", data);
            }
        } catch (JSONException ignored) {
        }
        listener.onResult(result.toString());
    }
}
