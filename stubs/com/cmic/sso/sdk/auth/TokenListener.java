/* Stand-in for the China Mobile sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
