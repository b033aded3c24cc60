/*
 * Capture result hooks; preview hooks get the media first, and confirm hooks get it once accepted.
 */
package lib.im.ui.camera.listener;

import android.graphics.Bitmap;

/**
 * 拍照/录像结果回调：预览时（返回 true 表示已处理）和确认后
 */
public interface CaptureCallback {
    boolean onPhotoPreview(Bitmap bitmap);

    boolean onVideoPreview(String path, Bitmap firstFrame, long durationMs);

    void onPhotoConfirmed(Bitmap bitmap);

    void onVideoConfirmed(String path, Bitmap firstFrame, long durationMs);
}
