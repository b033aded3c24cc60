/*
 * Four callbacks that follow a Surface as it becomes available, changes size, updates and is
 * destroyed.
 */
package app.player.surface;

import android.view.Surface;

public interface SurfaceStateCallback {
    void onSurfaceAvailable(Surface surface);
    void onSurfaceSizeChanged(Surface surface, int width, int height);
    boolean onSurfaceDestroyed(Surface surface);
    void onSurfaceUpdated(Surface surface);
}
