/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.mobile.handler;

public class UiHandler {
    public void finish() {
    }

    public void disMiss() {
    }
}
