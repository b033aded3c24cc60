/* Stand-in for the shanyan one-key sign-in SDK (not served); called members only: by default no carrier sign-in is available. */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
