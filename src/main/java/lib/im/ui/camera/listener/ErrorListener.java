/*
 * Two no-argument callbacks a camera component uses to report failure.
 */
package lib.im.ui.camera.listener;

/**
 * 相机出错（onError）与录制出错、缺少录音权限（onDismiss）
 */
public interface ErrorListener {
    void onError();

    void onDismiss();
}
