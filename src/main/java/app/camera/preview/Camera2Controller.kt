/*
 * Drives one camera through a live preview and a still-photo sequence using the camera2 API.
 * openCamera builds a JPEG ImageReader and opens the device. When the device opens, takePreview
 * creates a session holding the texture surface and the reader surface, and sessionStateCallback
 * starts the repeating preview. takePicture arms autofocus and sets the shared state field, which
 * captureCallback advances on each result, running an exposure precapture if needed, until
 * captureStillPicture sends the JPEG request and resumes preview. All of this state lives in one
 * singleton, and openCamera must finish opening the device before takePicture is called.
 */
package app.camera.preview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.util.Size
import android.view.Surface
import com.privetor.yourcar.widgets.video_photo.AutoFitTextureView
import java.util.Arrays

/**
 * The constructor is private, so getInstance returns the one instance held by InstanceHolder.
 */
class Camera2Controller private constructor() {



    companion object {
        fun getInstance() = InstanceHolder.instance
    }

    object InstanceHolder {
        /**
         * This is a var, so assigning it changes what every later getInstance call returns.
         */
        var instance = Camera2Controller()
    }


    private var cameraManager: CameraManager? = null
    private var textureView: AutoFitTextureView? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private var cameraId: String? = null
    private var imageReader: ImageReader? = null
    private var cameraDevice: CameraDevice? = null
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var backgroundHandler: Handler? = null
    private var captureSession: CameraCaptureSession? = null
    private var previewSize: Size? = null



    private val sessionStateCallback = object : CameraCaptureSession.StateCallback() {
        override fun onConfigureFailed(session: CameraCaptureSession) {
        }

        override fun onConfigured(session: CameraCaptureSession) {
            // cameraDevice is cleared by deviceStateCallback.onError, so a session configured
            // after a device error is not stored or started.
            if (null == cameraDevice) {
                return
            }
            captureSession = session
            //自动对焦
            previewRequestBuilder?.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            //自动曝光
            previewRequestBuilder?.set(
                CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
            // The preview request repeats with captureCallback, so process keeps seeing results
            // until focus locks and precapture ends.
            if (previewRequestBuilder != null) {
                val previewRequest = previewRequestBuilder?.build() as CaptureRequest
                captureSession?.setRepeatingRequest(previewRequest, captureCallback, null)
            }

        }
    }


    /**
     * Stays null until lockFocus sets it. process has no branch for null, statePreview or
     * statePictureTaken, so results in those states change nothing.
     */
    var state: Int? = null
    private val stateWaitingLock = 1
    private val stateWaitingPrecapture = 2
    private val stateWaitingNonPrecapture = 3
    private val statePictureTaken = 4
    private val statePreview = 0
    /**
     * Max preview width
     */
    private val maxPreviewWidth = 1920

    /**
     * Max preview height
     */
    private val maxPreviewHeight = 1080


    private val captureCallback = object : CameraCaptureSession.CaptureCallback() {

        // As an example trace: AF reports FOCUSED_LOCKED while AE is SEARCHING, so a precapture
        // runs and the state becomes stateWaitingPrecapture. AE then reports PRECAPTURE, which
        // moves to stateWaitingNonPrecapture. Once AE reports CONVERGED, the still picture is
        // taken.
        private fun process(result: CaptureResult) {
            when (state) {
                stateWaitingLock -> {
                    val afState = result.get(CaptureResult.CONTROL_AF_STATE)
                    // A null AF state means the result carries no focus information, so the
                    // picture is taken at once without waiting for a lock.
                    if (afState == null) {
                        state = statePictureTaken
                        captureStillPicture()
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            state = statePictureTaken
                            captureStillPicture()
                        } else {
                            // Other AF states, such as scanning, fall through with state
                            // unchanged, so the next result is checked again.
                            runPrecaptureSequence()
                        }
                    }
                }
                stateWaitingPrecapture -> {
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // FLASH_REQUIRED is accepted as well as PRECAPTURE, because either shows the
                    // exposure sequence has begun.
                    if (aeState == null
                        || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                        || aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED
                    ) {
                        state = stateWaitingNonPrecapture
                    }
                }
                stateWaitingNonPrecapture -> {
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    // This waits until AE leaves PRECAPTURE. A missing AE state also counts as
                    // finished.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        // Setting statePictureTaken before the capture ensures that later results
                        // cannot start a second still capture.
                        state = statePictureTaken
                        captureStillPicture()
                    }
                }
            }
        }

        // Partial results also drive the sequence, so a transition can happen before the frame's
        // full result arrives.
        override fun onCaptureProgressed(
            session: CameraCaptureSession,
            request: CaptureRequest,
            partialResult: CaptureResult
        ) = process(partialResult)

        override fun onCaptureCompleted(
            session: CameraCaptureSession,
            request: CaptureRequest,
            result: TotalCaptureResult
        ) = process(result)

    }









    /**
     * Closing the device also ends any session created on it.
     */
    fun stopCamera(){
        cameraDevice?.close()
    }

    @Throws(CameraAccessException::class)
    fun takePicture(){
        lockFocus()
    }

    fun takePreview(){
        // 创建CaptureRequest.Builder，并添加Surface
        previewRequestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW) as CaptureRequest.Builder
        // The texture view's SurfaceTexture must already exist. A null texture makes this cast
        // throw.
        val texture = textureView?.surfaceTexture as SurfaceTexture
        // 我们将默认缓冲区的大小配置为我们想要的相机预览的大小
        texture.setDefaultBufferSize(1280,720)

        // The reader's surface is listed in the session as well, because a request can only target
        // surfaces configured in its session, and captureStillPicture later targets that reader.
        val surface = Surface(texture)


        // 为相机预览，设置CaptureRequest.Builder
        previewRequestBuilder?.addTarget(surface)


        // 创建CameraCaptureSession
        cameraDevice?.createCaptureSession(
            Arrays.asList(surface,imageReader?.surface), sessionStateCallback, null
        )
    }


    /**
     * 图片可用时的回调（空实现）
     */
    private val imageAvailableListener = ImageReader.OnImageAvailableListener {

    }

    /**
     * 拍摄照片
     */
    private fun captureStillPicture() {
        // If the device was cleared by an error, nothing is captured and state stays at
        // statePictureTaken.
        val device = cameraDevice ?: return
        val captureBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
            // imageReader is created in setUpCameraOutputs during openCamera, so it must have run
            // first.
            addTarget(imageReader!!.getSurface())
            // 自动对焦
            set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            // 闪光灯
            setAutoFlash(this)
        }


        // This local callback shadows the field, so the field is referred to with
        // this@Camera2Controller below.
        val captureCallback = object : CameraCaptureSession.CaptureCallback() {

            override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
            ) {
                // 取消对焦锁定并恢复预览
                previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL)
                // A one-off request carrying CANCEL releases the focus lock. The triggers are then
                // reset to IDLE, so the repeating request does not send them again on every frame.
                session.capture(previewRequestBuilder!!.build(), null, null)
                previewRequestBuilder?.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
                previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE)
                state = statePreview
                // Preview resumes with the state-machine callback. Because state is statePreview,
                // its results are ignored until the next takePicture.
                session.setRepeatingRequest(previewRequestBuilder!!.build(), this@Camera2Controller.captureCallback, null)
            }
        }

        // The repeating preview is stopped before the still request so it does not compete with
        // it; the still request's callback cancels the focus trigger and restarts the preview.
        captureSession?.apply {
            stopRepeating()
            capture(captureBuilder.build(), captureCallback, null)
        }
    }

    @Throws(CameraAccessException::class)
    private fun lockFocus() {
        // The trigger stays set on the builder, so any later build from it also carries
        // AF_TRIGGER_START until the still capture completes and cancels it.
        previewRequestBuilder?.set(
            CaptureRequest.CONTROL_AF_TRIGGER,
            CaptureRequest.CONTROL_AF_TRIGGER_START)
        // 告知我们需要等待的锁状态
        state = stateWaitingLock
        // previewRequestBuilder only exists after takePreview, so calling this earlier throws at
        // the non-null assertion.
        captureSession?.capture(previewRequestBuilder!!.build(), captureCallback, null)

    }

    /**
     * The AE precapture trigger stays set on the builder, just like the AF trigger. It is only
     * reset to IDLE after the still capture completes.
     */
    private fun runPrecaptureSequence() {
        // 这是如何告诉相机触发的。
        previewRequestBuilder?.set(
            CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
            CaptureResult.CONTROL_AE_PRECAPTURE_TRIGGER_START)
        // 我们告诉camera.CaptureCallback等待作为下一步
        state = stateWaitingPrecapture
        captureSession?.capture(previewRequestBuilder?.build()!!, captureCallback,
            backgroundHandler)

    }

    /**
     * The still request uses the same AE mode as the preview, so flash behaviour matches what the
     * preview metered.
     */
    private fun setAutoFlash(requestBuilder: CaptureRequest.Builder) {
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
    }



    private val deviceStateCallback = object : CameraDevice.StateCallback() {
        override fun onDisconnected(cameraDevice: CameraDevice) {
            cameraDevice.close()
        }

        // Clearing the field makes onConfigured and captureStillPicture skip their work from then
        // on.
        override fun onError(cameraDevice: CameraDevice, error: Int) {
            cameraDevice.close()
            this@Camera2Controller.cameraDevice = null
        }

        // The preview starts automatically once the device opens, so callers of openCamera do not
        // call takePreview themselves.
        override fun onOpened(cameraDevice: CameraDevice) {
            this@Camera2Controller.cameraDevice = cameraDevice
            takePreview()
        }
    }



    /**
     * The caller must already hold the camera permission. Without it, openCamera on CameraManager
     * throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    @Throws(CameraAccessException::class)
    fun openCamera(context:Context,
                   textureView:AutoFitTextureView, width:Int, height: Int){
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        this.textureView = textureView
        viewWidth = width
        viewHeight = height
        // setUpCameraOutputs does not read its size arguments, so passing 0, 0 has no effect.
        setUpCameraOutputs(context,0,0)
        // With a null handler, deviceStateCallback runs on the looper of the calling thread.
        cameraManager?.openCamera("0", deviceStateCallback, null)
    }


    @Throws(CameraAccessException::class)
    private fun setUpCameraOutputs(context:Context,width: Int, height: Int) {
        if(cameraManager==null){
            cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        }
        // Each camera that has a stream configuration map replaces imageReader with a new 1280×720
        // JPEG reader, so the last such camera in the list sets the final reader. A maxImages of 1
        // lets the reader hold only one JPEG at a time.
        val ids = cameraManager!!.cameraIdList
        for (id in ids) {
            val characteristics = cameraManager?.getCameraCharacteristics(id)
            val facing = characteristics?.get(CameraCharacteristics.LENS_FACING)
            val map = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?: continue

            map.getOutputSizes(ImageFormat.JPEG)
            imageReader = ImageReader.newInstance(1280,720,ImageFormat.JPEG,1)
            imageReader?.setOnImageAvailableListener(imageAvailableListener,null)

        }
    }

}
