// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
