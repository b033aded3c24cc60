/* Stand-in for the China Unicom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.sdk.mobile.manager.login.manager;

public class UiConfig {
    public boolean adapterSystemBar;
    public boolean showLoading;
    public boolean showProtocolBox;

    public void setAdapterSystemBar(boolean value) { adapterSystemBar = value; }
    public void setShowLoading(boolean value) { showLoading = value; }
    public void setShowProtocolBox(boolean value) { showProtocolBox = value; }
}
