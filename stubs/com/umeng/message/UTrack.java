// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
