package app.player.surface;

import android.view.Surface;

/**
 * Callback when a surface is ready to use.
 */
public interface SurfaceAvailableCallback {
    /**
     * Delivers the surface once it can be drawn on; no later lifecycle stage is reported.
     */
    void onSurfaceAvailable(Surface surface);
}
