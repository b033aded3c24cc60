/* Stand-in for the shanyan one-key sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
