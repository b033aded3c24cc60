/* Stand-in for the shanyan one-key sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONObject;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    /** Token the carrier would hand out; only a test's own call sets it. */
    private static volatile String token;

    private OnClickPrivacyListener privacyListener;
    private ShanYanUIConfig config;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Test seam: the carrier hands this token (null = no carrier sign-in available). */
    public static void setToken(String value) {
        token = value;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Context context, String appId, InitListener listener) {
        if (token == null) listener.getInitStatus(1023, "{\"message\":\"carrier sign-in unavailable\"}");
        else listener.getInitStatus(1022, "{\"message\":\"ok\"}");
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (token == null) listener.getPhoneInfoStatus(1023, "{\"message\":\"carrier sign-in unavailable\"}");
        else listener.getPhoneInfoStatus(1022, "{\"message\":\"ok\"}");
    }

    public void setOnClickPrivacyListener(OnClickPrivacyListener listener) {
        privacyListener = listener;
    }

    public void setAuthThemeConfig(ShanYanUIConfig uiConfig) {
        config = uiConfig;
    }

    public void openLoginAuth(boolean finishOnSuccess, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        String value = token;
        if (value == null) {
            openListener.getOpenLoginAuthStatus(1023, "{\"message\":\"carrier sign-in unavailable\"}");
            return;
        }
        openListener.getOpenLoginAuthStatus(1000, "{\"message\":\"ok\"}");
        try {
            loginListener.getOneKeyLoginStatus(1000, new JSONObject().put("token", value).toString());
        } catch (org.json.JSONException e) {
            loginListener.getOneKeyLoginStatus(1014, e.getMessage());
        }
    }

    /** Closes the auth page (there is none here). */
    public void e() {
    }

    /** Drops the listeners. */
    public void c() {
        privacyListener = null;
    }

    /** Drops the page configuration. */
    public void a() {
        config = null;
    }
}
