/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.manager.UiConfig;

public class UiOauthManager {
    private static final UiOauthManager INSTANCE = new UiOauthManager();

    public static UiOauthManager getInstance(Context context) {
        return INSTANCE;
    }

    public void openActivity(UiConfig config, int timeoutSeconds, UiOauthListener listener) {
        listener.onFailed(new OauthResultMode(1, "carrier sign-in unavailable", 1, null, ""), new UiHandler());
    }
}
