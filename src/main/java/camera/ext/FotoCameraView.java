package camera.ext;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.log.Loggers;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.Selectors;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

/**
 * 拍照页的相机视图：预览 + 对焦框，后置镜头起步，闪光灯常亮/关闭
 */
public class FotoCameraView extends FrameLayout {
    private final Fotoapparat fotoapparat;
    /**
     * Built once per view. Callers read it through getConfiguration.
     */
    private final CameraConfiguration configuration = FotoapparatExtKt.createVideoConfig();

    public FotoCameraView(Context context) {
        this(context, null);
    }

    public FotoCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CameraView cameraView = new CameraView(context);
        FocusView focusView = new FocusView(context);
        // The camera view is added first so the focus view draws above the preview.
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(focusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Building does not open the camera. The preview runs only between startCamera and
        // stopCamera.
        fotoapparat = new FotoapparatBuilder(context)
                .focusView(focusView)
                .lensPosition(Selectors.back())
                .previewScaleType(ScaleType.CenterCrop)
                .logger(Loggers.logcat())
                .into(cameraView)
                .build();
    }

    public Fotoapparat getFotoapparat() {
        return fotoapparat;
    }

    public CameraConfiguration getConfiguration() {
        return configuration;
    }

    public PhotoResult takePicture() {
        return fotoapparat.takePicture();
    }

    public void startCamera() {
        fotoapparat.start();
    }

    public void stopCamera() {
        fotoapparat.stop();
    }

    public void openFlash() {
        // The torch selector keeps the light on continuously, not only at capture. closeFlash
        // switches it off.
        fotoapparat.updateConfiguration(new UpdateConfiguration.Builder().flash(Selectors.torch()).build());
    }

    public void closeFlash() {
        fotoapparat.updateConfiguration(new UpdateConfiguration.Builder().flash(Selectors.off()).build());
    }

    /** 底层 Camera 由相机库独占，这里拿不到，返回 null */
    public Camera getCamera() {
        return null;
    }
}
