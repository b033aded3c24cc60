// Stand-in for the NewbieGuide library (com.app.hubert.guide): guide pages laid over an Activity, shown once
// per label (the count is kept in the "NewbieGuide" SharedPreferences under the label).
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public final class NewbieGuide {
    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
