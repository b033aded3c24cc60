/* Stand-in for the China Mobile sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.cmic.sso.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    /** Token the carrier would hand out; only a test's own call sets it. */
    private static volatile String token;

    public static void setToken(String value) {
        token = value;
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(0, answer());
    }

    public void mobileAuth(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(0, answer());
    }

    public void quitAuthActivity() {
    }

    private static JSONObject answer() {
        JSONObject result = new JSONObject();
        try {
            if (token == null) {
                result.put("resultCode", "200022").put("resultDesc", "carrier sign-in unavailable");
            } else {
                result.put("resultCode", "103000").put("token", token);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
