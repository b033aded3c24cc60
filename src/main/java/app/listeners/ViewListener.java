package app.listeners;

import android.content.Context;
import android.view.View;

public interface ViewListener {
    /**
     * Receives the View together with its Context V_C; android.view types keep this Android-only.
     */
    void ViewReady(Context V_C, View V);
}
