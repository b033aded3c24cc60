/* Stand-in for the China Telecom sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
