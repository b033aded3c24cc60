/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.base.api;

public interface CallBack<T> {
    void onFailed(int code, int status, String msg, String seq);

    void onSuccess(int code, String msg, int status, T response, String seq);
}
