/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.manager.UiConfig;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UiOauthManager {
    private static final UiOauthManager INSTANCE = new UiOauthManager();
    /** Access code the carrier's auth page would hand out; only a test's own call sets it. */
    private static volatile String token;

    public static UiOauthManager getInstance(Context context) {
        return INSTANCE;
    }

    public static void setToken(String value) {
        token = value;
    }

    public void openActivity(UiConfig config, int timeoutSeconds, UiOauthListener listener) {
        if (token == null) {
            listener.onFailed(new OauthResultMode(1, "carrier sign-in unavailable", 1, null, ""), new UiHandler());
            return;
        }
        try {
            JSONObject object = new JSONObject().put("accessCode", token);
            listener.onSuccess(new OauthResultMode(0, "ok", 0, object, UUID.randomUUID().toString()), new UiHandler());
        } catch (JSONException ignored) {
        }
    }
}
