package app.listeners;

import android.content.Context;
import android.view.View;

public interface ViewListener {
    /**
     * Receives the View together with its Context; android.view types keep this Android-only.
     */
    void onViewReady(Context context, View view);
}
