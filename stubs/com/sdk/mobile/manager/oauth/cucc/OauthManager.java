/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.mobile.manager.oauth.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthManager {
    private static final OauthManager INSTANCE = new OauthManager();
    /** Access code the carrier would hand out; only a test's own call sets it. */
    private static volatile String token;

    public static OauthManager getInstance(Context context) {
        return INSTANCE;
    }

    public static void setToken(String value) {
        token = value;
    }

    public void getAuthoriseCode(int timeoutSeconds, CallBack<Object> callBack) {
        if (token == null) {
            callBack.onFailed(1, 1, "carrier sign-in unavailable", "");
            return;
        }
        try {
            callBack.onSuccess(0, "ok", 0, new JSONObject().put("accessCode", token).toString(), UUID.randomUUID().toString());
        } catch (JSONException ignored) {
        }
    }
}
