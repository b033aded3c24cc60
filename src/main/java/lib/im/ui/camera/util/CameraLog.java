/*
 * Writes debug messages to logcat under the fixed tag CameraView.
 */
package lib.im.ui.camera.util;

import android.util.Log;

public class CameraLog {
    public static void log(String msg) {
        Log.d("CameraView", msg);
    }
}
