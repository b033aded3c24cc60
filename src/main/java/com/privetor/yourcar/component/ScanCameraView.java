/*
 * Camera screen view that shows a live back-camera preview, captures photos or videos from the
 * buttons of a ScanCaptureLayout, and then shows the result for confirmation. Capture-layout
 * events drive fotoapparat and videoCapture. Their result handlers store the media in photoBitmap
 * or video, set captureState, stop the camera and show the preview. confirm() later hands the
 * matching media to the CaptureCallback, and reset() discards the preview and restarts the camera.
 * The host must forward onPause and onResume, and pinch gestures reach applyZoom through
 * dispatchTouchEvent and scaleDetector.
 */
package com.privetor.yourcar.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.privetor.yourcar.R;

import app.ui.widget.FinishListener;
import camera.ext.FotoapparatExtKt;
import camera.ext.video.Video;
import lib.camera.video.capture.VideoCapture;
import lib.im.ui.camera.listener.CaptureCallback;
import lib.im.ui.camera.listener.CaptureListener;
import lib.im.ui.camera.listener.ClickListener;
import lib.im.ui.camera.listener.ErrorListener;
import lib.im.ui.camera.util.CameraLog;
import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.log.Loggers;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.Zoom;
import io.fotoapparat.selector.Selectors;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.File;
import java.util.UUID;

public class ScanCameraView extends FrameLayout {
    /**
     * captureState holds one of these two values and decides which stored media confirm() sends to
     * the callback.
     */
    public static final int STATE_PHOTO = 0x001;
    public static final int STATE_VIDEO = 0x002;

    public static final int BUTTON_FEATURE_CAPTURE = 0x101;
    public static final int BUTTON_FEATURE_RECORD = 0x102;
    public static final int BUTTON_FEATURE_BOTH = 0x103;

    public static final int MAX_VIDEO_SIZE = 1600 * 1000;

    /**
     * Values accepted by setFlashMode; any other value leaves the camera's flash setting
     * unchanged.
     */
    public static final int FLASH_AUTO = 0x021;
    public static final int FLASH_ON = 0x022;
    public static final int FLASH_OFF = 0x023;

    public int flashMode = FLASH_AUTO;
    public int captureState = STATE_PHOTO;

    public int buttonSize = 0;
    public int iconSize = 0;
    public int switchIconRes = 0;
    public int leftResId = 0;
    public int rightResId = 0;
    /**
     * Maximum recording length in seconds, read from the styled attributes with a default of 15.
     * It is multiplied by 1000 wherever a millisecond duration is needed.
     */
    public int maxDuration = 0;

    public Fotoapparat fotoapparat;
    public VideoCapture videoCapture;
    public Video video;
    public CaptureCallback callback;
    public ErrorListener errorListener;
    public ClickListener leftClickListener;
    public ClickListener rightClickListener;

    public ImageView photoView;
    public VideoView videoView;
    public FrameLayout previewContainer;
    public ScanCaptureLayout captureLayout;

    /**
     * Owned by this view: reset() recycles it, so a callback must not keep using the bitmap once
     * the preview is discarded.
     */
    public Bitmap photoBitmap;
    /**
     * false means the back lens, which is the lens the camera is built with.
     */
    public boolean lensToggled = false;
    /**
     * Stays -1 until startPreview reads the camera's zoom capability; applyZoom uses 60 while this
     * is not positive.
     */
    public int maxZoom = -1;
    /**
     * Normalized zoom kept by applyZoom, from 0 (no zoom) to 1.
     */
    public float zoomLevel = 0;
    public ScaleGestureDetector scaleDetector;

    /**
     * Builds a path with a random UUID name under the app's external "videos" directory. When
     * external storage is unavailable and that call returns null, it uses the internal files
     * directory instead. It is called only once, when the video capture is configured, so every
     * recording in this view targets that one path.
     */
    private File createVideoFile() {
        File parent = getContext().getExternalFilesDir("videos");

        if (parent == null)
            parent = new File(getContext().getFilesDir(), "videos");

        String name = UUID.randomUUID().toString() + ".mp4";
        return new File(parent, name);
    }

    public ScanCameraView(Context context) {
        this(context, null);
    }

    public ScanCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index from the ImCameraView styleable, and the fields must be
        // filled before initViews, which uses maxDuration and the icon ids. The size defaults are
        // 35sp and 15sp converted to pixels for the current display; for example, 35sp at a scale
        // of 3 gives 105 px.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImCameraView, defStyleAttr, 0);
        buttonSize = a.getDimensionPixelSize(4, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 35, getResources().getDisplayMetrics()));
        iconSize = a.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        switchIconRes = a.getResourceId(5, R.drawable.im_switch);

        leftResId = a.getResourceId(1, 0);
        rightResId = a.getResourceId(3, 0);
        maxDuration = a.getInt(0, 15);
        // The TypedArray comes from a shared pool, so it is recycled right after the last read.
        a.recycle();

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.scan_camera_view, this);
        videoView = view.findViewById(R.id.video_preview);
        photoView = view.findViewById(R.id.image_photo);
        previewContainer = findViewById(R.id.fl_preview);

        captureLayout = view.findViewById(R.id.capture_layout);
        // Takes milliseconds; for example, the default 15 seconds becomes 15000.
        captureLayout.setDuration(maxDuration * 1000);
        captureLayout.setIconResources(leftResId, rightResId);

        CameraView cameraView = findViewById(R.id.camera_view);
        FocusView focusView = findViewById(R.id.focus_view);

        CameraConfiguration videoConfig = FotoapparatExtKt.createVideoConfig();
        // The camera is configured for the back lens with the shared video configuration. It is
        // only built here and does not run until startPreview calls start().
        fotoapparat = new FotoapparatBuilder(getContext())
            .focusView(focusView)
            .focusMode(videoConfig.getFocusMode())
            .frameProcessor(videoConfig.getFrameProcessor())
            .exposureCompensation(videoConfig.getExposureCompensation())
            .previewResolution(videoConfig.getPreviewResolution())
            .previewFpsRange(videoConfig.getPreviewFpsRange())
            .photoResolution(videoConfig.getPhotoResolution())
            .lensPosition(Selectors.back())
            .previewScaleType(ScaleType.CenterCrop)
            .logger(Loggers.logcat())
            .cameraErrorCallback(throwable -> {
                // Camera failures go to the error listener when one is set, and the stack trace is
                // printed in every case.
                if (errorListener != null)
                    errorListener.onError();
                throwable.printStackTrace();
            })
            .into(cameraView)
            .build();

        // The recording length and target file are fixed here, once per view.
        videoCapture = FotoapparatExtKt.takeVideo(fotoapparat)
            .duration(maxDuration * 1000)
            .file(createVideoFile())
            .onResult(it -> {
                // A null result means no video was produced, and the state and views are left as
                // they were.
                if (it == null)
                    return null;

                video = it;
                captureState = STATE_VIDEO;

                Resolution resolution = it.getVideoResolution();

                int videoWidth = resolution.width;
                int videoHeight = resolution.height;
                int layoutWidth = getWidth();
                int layoutHeight = getHeight();
                // Uses float division, so a zero layout height gives an infinite layoutRatio,
                // which selects the else branch.
                float videoRatio = (float) videoWidth / videoHeight;
                float layoutRatio = (float) layoutWidth / layoutHeight;

                ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
                // A video that is proportionally wider than the view fills the width and lets its
                // height follow, and a taller video fills the height. For example, 1920x1080
                // (ratio 1.78) in a 1080x2160 view (ratio 0.5) gets width MATCH_PARENT.
                if (videoRatio > layoutRatio) {
                    videoViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    videoViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    videoViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                videoView.setLayoutParams(videoViewLayoutParams);

                showVideo(it.getSourceFile());

                // The camera stays stopped while the recorded clip plays back; reset() restarts
                // it.
                fotoapparat.stop();

                return null;
            });

        captureLayout.setCaptureLisenter(new CaptureListener() {
            @Override
            public void onRecordStart() {
                videoCapture.start();
            }

            @Override
            public void onTakePicture() {
                fotoapparat.takePicture()
                        .toBitmap()
                        .whenDone(it -> {
                            if (it == null)
                                return;

                            captureState = STATE_PHOTO;
                            Bitmap bitmap = it.bitmap;
                            // Computes the opposite of the reported rotation; for example, 90
                            // becomes 270. A rotation of 0 stays 0, and the bitmap is then kept as
                            // it is.
                            int degree = (360 - it.rotationDegrees) % 360;
                            int sw = bitmap.getWidth();
                            int sh = bitmap.getHeight();
                            if (degree > 0) {
                                Matrix mtx = new Matrix();
                                mtx.setRotate(degree, sw / 2f, sh / 2f);
                                // createBitmap returns a new rotated copy, so the unrotated
                                // original is recycled to free its memory.
                                Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, sw, sh, mtx, false);
                                bitmap.recycle();
                                bitmap = dst;
                            }
                            // The field is set before showPhoto because showPhoto hands
                            // photoBitmap, not its argument, to the callback.
                            photoBitmap = bitmap;
                            showPhoto(photoBitmap);
                            fotoapparat.stop();
                        });
            }

            @Override
            public void onRecordEnd(long time) {
                videoCapture.stop();
            }

            @Override
            public void onRecordShort(long time) {
                captureLayout.setTextWithAnimation("录制时间过短");
                // A recording that is too short shows a tip, and the capture is cancelled rather
                // than stopped.
                videoCapture.cancel(true);
            }

            @Override
            public void onRecordError() {
                // Recording errors go to the error listener as a dismissal, not as onError.
                if (errorListener != null)
                    errorListener.onDismiss();
            }

            @Override
            public void onZoom(float scale) {
            }
        });

        // The left and right buttons forward to the listeners set on this view, and do nothing
        // while no listener is set.
        captureLayout.setLeftClickListener(() -> {
            if (leftClickListener != null)
                leftClickListener.onClick();
        });

        captureLayout.setRightClickListener(() -> {
            if (rightClickListener != null)
                rightClickListener.onClick();
        });

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (detector == null)
                    return super.onScale(null);
                // The return value goes back to ScaleGestureDetector: true when the zoom level
                // changed, so the next factor is measured from this event's span.
                return applyZoom(detector.getScaleFactor());
            }
        });
    }

    // Maps the pinch scale onto a zoom level in [0, 1]; levels below one step of the max zoom snap to 0.
    private Boolean applyZoom(float factor) {
        // Uses 60 as the maximum until maxZoom has been read, which makes step 1/60, about 0.0167.
        float max = maxZoom > 0 ? maxZoom : 60;
        float step = 1 / max;
        float newZoomLevel;
        // Multiplying 0 by any factor stays 0, so the first outward pinch from no zoom starts from
        // one step.
        if (zoomLevel == 0 && factor > 1) {
            zoomLevel = step;
        }
        // For example, zoomLevel 0.5 with factor 1.2 gives 0.6, while factor 3 clamps the result
        // to 1.
        newZoomLevel = Math.min(1f, Math.max(0f, zoomLevel * factor));
        if (newZoomLevel < step)
            newZoomLevel = 0;
        Log.i("setZoom", newZoomLevel + ":" + zoomLevel);
        if (newZoomLevel != zoomLevel) {
            // The camera receives 30% of the normalized level, so a full pinch maps to 0.3 and a
            // level of 0.6 becomes 0.18.
            fotoapparat.setZoom(newZoomLevel * 0.3f);
            zoomLevel = newZoomLevel;
            return true;
        }
        return false;
    }

    private void showPhoto(Bitmap bitmap) {
        // The preview container covers the camera, and the video view is hidden so only the photo
        // shows.
        previewContainer.setVisibility(VISIBLE);
        videoView.setVisibility(GONE);
        photoView.setImageBitmap(bitmap);
        photoView.setVisibility(VISIBLE);

        captureLayout.hideButtons();
        captureLayout.hideProgress();

        // A preview the callback consumed (true) is not left on screen: the live camera comes back.
        if (callback != null && callback.onPhotoPreview(photoBitmap)) {
            reset();
        }
    }

    private void showVideo(File file) {
        previewContainer.setVisibility(VISIBLE);
        photoView.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);

        // Playback starts only once the player is prepared, then loops until reset or detachment
        // stops it.
        videoView.setOnPreparedListener(player -> {
            player.setLooping(true);
            videoView.start();
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // failure is only logged.
        videoView.setOnErrorListener((player, what, extra) -> {
            Log.e("TAG", "video preview error ,what: " + what + ", extra: " + extra);
            return true;
        });
        videoView.setVideoPath(file.getAbsolutePath());

        captureLayout.hideButtons();
        captureLayout.hideProgress();

        if (callback != null) {
            // Relies on the capture result having set video before it called showVideo. The second
            // argument is always null here.
            callback.onVideoPreview(file.getAbsolutePath(), null, video.getDuration());
        }
    }

    /**
     * FLASH_ON selects torch mode, a steady light, rather than a flash at capture time. Unknown
     * modes leave the configuration null, so the method returns without touching the camera.
     */
    private void updateFlashMode() {
        UpdateConfiguration cameraConfiguration = null;
        switch (flashMode) {
            case FLASH_AUTO:
                cameraConfiguration = new UpdateConfiguration.Builder()
                    .flash(Selectors.autoFlash())
                    .build();
                break;
            case FLASH_OFF:
                cameraConfiguration = new UpdateConfiguration.Builder()
                    .flash(Selectors.off())
                    .build();
                break;
            case FLASH_ON:
                cameraConfiguration = new UpdateConfiguration.Builder()
                    .flash(Selectors.torch())
                    .build();
                break;
        }
        if (cameraConfiguration == null)
            return;

        fotoapparat.updateConfiguration(cameraConfiguration);
    }

    /**
     * Every event goes to the scale detector first, and the children receive it only when the
     * detector returns true.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event) && super.dispatchTouchEvent(event);
    }

    /**
     * Pairs with onResume: the camera is stopped while paused, and a visible video preview is
     * paused rather than stopped.
     */
    public void onPause() {
        CameraLog.log("JCameraView onPause");
        fotoapparat.stop();
        if (videoView.getVisibility() == VISIBLE)
            videoView.pause();
    }

    /**
     * Through startPreview, this also repeats the zoom query while maxZoom is still unknown.
     */
    public void onResume() {
        CameraLog.log("JCameraView onResume");
        startPreview();
        if (videoView.getVisibility() == VISIBLE)
            videoView.start();
    }

    /**
     * Returns from a photo or video preview to the live camera.
     */
    public void reset() {
        videoView.stopPlayback();
        previewContainer.setVisibility(GONE);
        videoView.setVisibility(GONE);
        photoView.setVisibility(GONE);
        // The image is cleared before recycling so the ImageView never draws a recycled bitmap.
        photoView.setImageBitmap(null);
        if (photoBitmap != null && !photoBitmap.isRecycled())
            photoBitmap.recycle();
        startPreview();
        // The capture controls are restored last, after the camera is running again.
        captureLayout.reset();
    }

    public void startScanning() {
        captureLayout.startScan();
    }

    /**
     * Starts the camera and, while the maximum zoom is unknown, asks for it asynchronously. Until
     * the answer arrives, applyZoom keeps its fallback of 60.
     */
    public void startPreview() {
        fotoapparat.start();
        if (maxZoom <= 0) {
            fotoapparat.getCapabilities()
                .transform(Capabilities::getZoom)
                .whenAvailable(it -> {
                    if (it == null)
                        return null;
                    maxZoom = ((Zoom.VariableZoom) it).getMaxZoom();
                    return null;
                });
        }
    }

    public void switchCamera() {
        // When lensToggled is true the front lens is active, so this switches back. Each switch
        // applies a fresh video configuration.
        if (lensToggled)
            fotoapparat.switchTo(Selectors.back(), FotoapparatExtKt.createVideoConfig());
        else
            fotoapparat.switchTo(Selectors.front(), FotoapparatExtKt.createVideoConfig());
        lensToggled = !lensToggled;
    }

    @Override
    public void onDetachedFromWindow() {
        // Playback is stopped before detaching so the media player is not left running after the
        // view is gone.
        videoView.stopPlayback();
        super.onDetachedFromWindow();
    }

    public void setErrorLisenter(ErrorListener errorLisenter) {
        this.errorListener = errorLisenter;
    }

    public void setFeatures(int state) {
        captureLayout.setButtonFeatures(state);
    }

    public void setTip(String str) {
        captureLayout.setTip(str);
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
        updateFlashMode();
    }

    public void setJCameraLisenter(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setMediaQuality(int quality) {
        // not implemented
    }

    public void setScanViewFinishListener(FinishListener lisenter) {
        captureLayout.setScanViewFinishListener(lisenter);
    }

    /**
     * Hands the media that matches captureState to the callback, and does nothing when no callback
     * is set or that media is missing. A video is passed as its absolute path with a null second
     * argument and its duration.
     */
    public void confirm() {
        if (callback == null)
            return;
        switch (captureState) {
            case STATE_VIDEO:
                if (video == null)
                    return;
                callback.onVideoConfirmed(video.getSourceFile().getAbsolutePath(), null, video.getDuration());
                break;
            case STATE_PHOTO:
                if (photoBitmap == null)
                    return;
                callback.onPhotoConfirmed(photoBitmap);
                break;
        }
    }
}
