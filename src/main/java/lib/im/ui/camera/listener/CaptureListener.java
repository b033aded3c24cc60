/*
 * Events a capture button reports: photo, recording start and end, short recording, zoom and
 * error.
 */
package lib.im.ui.camera.listener;

/**
 * 拍摄按钮的动作
 */
public interface CaptureListener {
    void onTakePicture();

    void onRecordShort(long time);

    void onRecordStart();

    void onRecordEnd(long time);

    void onZoom(float scale);

    void onRecordError();
}
