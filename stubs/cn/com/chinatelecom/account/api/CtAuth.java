/* Stand-in for the China Telecom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package cn.com.chinatelecom.account.api;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        listener.onResult("{\"result\":-1,\"msg\":\"carrier sign-in unavailable\"}");
    }
}
