/*
 * A single no-argument click callback for camera views.
 */
package lib.im.ui.camera.listener;

public interface ClickListener {
    void onClick();
}
