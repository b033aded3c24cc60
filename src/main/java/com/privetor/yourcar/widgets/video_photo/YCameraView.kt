/*
 * Builds a camera screen inside a FrameLayout that stacks three children: a CusVideoView surface,
 * a CaptureLayout control bar, and an ImageView that shows the captured photo. The host calls
 * resume() to open the camera selected by CUR_CAMERA and start the preview on the video view's
 * surface, and pause() to stop the focus timer and release the camera. The surface callbacks
 * restart or release the preview as the surface changes. A tap on the controls takes a JPEG photo,
 * and a long press records an MP4 with MediaRecorder that then loops in the same view. The file
 * path of each result is reported through YCameraViewListener, and a Handler loop keeps asking the
 * camera to autofocus until a photo is shown.
 */
package com.privetor.yourcar.widgets.video_photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.hardware.Camera
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.privetor.yourcar.widgets.CusVideoView

import com.blankj.utilcode.util.FlashlightUtils
import com.blankj.utilcode.util.RomUtils
import app.util.choose
import app.util.hide as gone
import app.util.show
import app.util2.log
import app.camera.preview.SizeHelper

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Acts as the SurfaceHolder callback for the video view's surface and as the Handler callback for
 * its own autofocus messages.
 */
class YCameraView : FrameLayout, SurfaceHolder.Callback, Handler.Callback{

    /**
     * Set to true only when resume() opens a camera and starts the preview, and cleared by pause()
     * and after each photo; onRecordViewClick checks it so a photo is taken only while a preview
     * is running.
     */
    private var isPreview: Boolean = false
    private  val CAMERA_BACK: Int = 0
    private  val CAMERA_FRONT: Int = 1
    /**
     * Passed directly to Camera.open as the camera index, so 0 is used for the back camera and 1
     * for the front one; the value survives pause()/resume(), so the chosen side is reopened.
     */
    private  var CUR_CAMERA: Int = CAMERA_BACK

    var listener:YCameraViewListener ?= null
    private var camera: Camera ?= null
    private var mediaRecorder: MediaRecorder ?= null
    private var picBitmap: Bitmap ?= null
    /**
     * Height-to-width ratio of the video view, filled in by onMeasure while it is still 0f and
     * kept after that; startRecord uses it to pick a video size, for example 2160/1080 = 2.0.
     */
    private var screenProp = 0f
    /**
     * Filled in by setStartPreview from the chosen preview size; startRecord falls back to these
     * values when the selected video size is square.
     */
    private var pre_width = 0//设置预览界面的宽高
    private var pre_height = 0
    /**
     * Stays true from the takePicture call until its JPEG callback finishes, so a second tap in
     * that window returns early.
     */
    var isTakingPhoto = false // 当前是否正在拍摄照片

    var captureLayout: CaptureLayout
    var videoView: CusVideoView
    var res_image: ImageView
    /**
     * Holds the newest output path; savePhoto and startRecord overwrite it, and the listener
     * receives it.
     */
    private var filePath = ""
    var mHandler: Handler
    private val REQUEST_AUTO_FOCUS = 1
    private var surfaceHolder: SurfaceHolder?=null

    constructor(context: Context?):this(context,null)
    constructor(context: Context?, attrs: AttributeSet?):this(context,attrs, 0)
    /**
     * The non-null assertion on context throws if it is null. The children are added in this order
     * so that res_image, when shown, is drawn over both the preview and the controls.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr : Int) : super( context!!, attrs,defStyleAttr){
        captureLayout=CaptureLayout(this.context)
        videoView=CusVideoView(this.context)
        res_image=ImageView(this.context)
        filePath = ""
        mHandler = Handler(this)

        val wmVideo=LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        videoView.layoutParams=wmVideo

        val wmCaptureLayout= LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        wmCaptureLayout.gravity=Gravity.BOTTOM
        captureLayout.layoutParams=wmCaptureLayout


        val wmImage=LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        res_image.scaleType=ImageView.ScaleType.FIT_XY

         res_image.layoutParams=wmImage
         res_image.setBackgroundColor(Color.parseColor("#FF000000"))
         // Stays hidden until a photo arrives; its visibility is also the signal that
         // handleMessage and onTouchEvent use to stop focusing.
         res_image.gone()

        addView(videoView)
        addView(captureLayout)
        addView(res_image)

        surfaceHolder = videoView.holder
        surfaceHolder?.addCallback(this)

        listenerInit()

    }

    /**
     * Detaches the preview callback before stopping and releasing the camera, then nulls the field
     * so the null checks elsewhere treat the camera as closed; because every call uses ?. it does
     * nothing when no camera is open.
     */
    private fun releaseCamera() {
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
    /**
     * A single shared listener that starts playback and turns on looping once the video view has
     * prepared the file.
     */
    private object LoopingPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            mp.start()
            mp.isLooping = true
        }
    }
    /**
     * Unlocks the camera so MediaRecorder can use it. Then it sets the sources, the output format,
     * the encoders, the size and the file in the order MediaRecorder's state machine expects, and
     * finally prepares and starts. If prepare or start throws, the exception is only printed and
     * mediaRecorder stays non-null, so stopRecord still runs its cleanup.
     */
    private fun startRecord() {
        mediaRecorder = MediaRecorder()
        mediaRecorder?.reset()
        var parameters = camera?.parameters
        camera?.setParameters(parameters)
        camera?.unlock()
        mediaRecorder?.setCamera(camera)
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA) //视频源
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC) //录音源为麦克风
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4) //输出格式
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264) //视频编码格式
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC) //音频编码格式
        //选择恰当的视频分辨率
       var videoSize:Camera.Size ?= null
        parameters?.let {
            // Camera.Parameters returns null for supportedVideoSizes when the device has no
            // separate video sizes, so the preview sizes are searched instead.
            if (it.supportedVideoSizes != null) {
                videoSize = SizeHelper.getPreviewSize(it.supportedVideoSizes, 600, screenProp)
            } else {
                videoSize = SizeHelper.getPreviewSize(it.supportedPreviewSizes, 600, screenProp)
            }
        }

        videoSize?.let {
            // A square candidate is not used; the preview dimensions saved by setStartPreview are
            // used in its place.
            if (it.width == it.height)
                mediaRecorder?.setVideoSize(pre_width, pre_height)
            else
                mediaRecorder?.setVideoSize(it.width,it.height)
        }
        if (CUR_CAMERA == CAMERA_BACK)
            mediaRecorder?.setOrientationHint(90) //视频旋转方向(适配竖屏)
        else
            mediaRecorder?.setOrientationHint(270) //视频旋转方向(适配竖屏)
        // 15 * 1000 = 15000 ms, which caps a clip at 15 seconds.
        mediaRecorder?.setMaxDuration(15 * 1000)
        // 4 * 100000 = 400,000 bit/s on Huawei ROMs and 4 * 400000 = 1,600,000 bit/s everywhere
        // else.
        if (RomUtils.isHuawei())
            mediaRecorder?.setVideoEncodingBitRate(4 * 100000) //码率越高、视频体积越大
        else
            mediaRecorder?.setVideoEncodingBitRate(4 * 400000) //码率越高、视频体积越大
        mediaRecorder?.setPreviewDisplay(surfaceHolder?.getSurface()) //预览输出
        // The file name is the current time in milliseconds, so each recording gets a new name.
        filePath = context.externalCacheDir?.absolutePath + System.currentTimeMillis().toString() + ".mp4"
        mediaRecorder?.setOutputFile(filePath) //视频输出位置
        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Does nothing if no recorder exists. Otherwise it always releases both the recorder and the
     * camera, which was unlocked for recording. On success the clip plays in a loop and the
     * listener is told; on failure resume() reopens the camera for a new attempt.
     */
    private fun stopRecord() {
        if (mediaRecorder != null) {
            var is_success = false
            if (mediaRecorder != null) {
                try {
                    // stop() throws when no usable data was recorded, for example on a very short
                    // press. The recorder is still released below.
                    mediaRecorder?.stop()
                    is_success = true
                } catch (e: Exception) {
                    Toast.makeText(context, "录制时间过短", Toast.LENGTH_SHORT).show() }
            } else { is_success = true }
            mediaRecorder?.release()
            mediaRecorder = null
            releaseCamera()
            if (is_success) {
                captureLayout.gone()
                videoView.setVideoPath(filePath)
                videoView.start()
                videoView.setOnPreparedListener(LoopingPreparedListener)
                // Playback restarts by setting the same path again whenever the clip completes.
                videoView.setOnCompletionListener { // 循环播放
                    videoView.setVideoPath(filePath)
                    videoView.start()
                }
                listener?.onVideoRecorded(filePath)
            } else {
                resume()
            }
        }
    }

    /**
     * Runs the autofocus loop: each REQUEST_AUTO_FOCUS message triggers one autoFocus and
     * schedules the next one 3000 ms later. resume() posts the first message after 5000 ms, and
     * the chain ends when a photo is shown or pause() clears the queue.
     */
    override fun handleMessage(msg: Message): Boolean {
        if(msg.what == REQUEST_AUTO_FOCUS){
            if(res_image.visibility ==VISIBLE){
                return false
            }
            camera?.autoFocus(null)
            mHandler.sendEmptyMessageDelayed(REQUEST_AUTO_FOCUS,3000)
        }
        return false
    }
    /**
     * Only the first measurement that leaves screenProp nonzero is kept, so later layout passes do
     * not change the ratio used for recording.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width=videoView.measuredWidth.toFloat()
        val height=videoView.measuredHeight.toFloat()
        if (screenProp == 0f) screenProp = height  / width
    }

    /**
     * Every ACTION_DOWN asks for one autofocus unless the photo overlay is showing; returning true
     * consumes the whole gesture in both cases.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if(res_image.visibility ==VISIBLE){
                    return true
                }
                camera?.autoFocus(null)
            }
        }
        return true
    }

    /**
     * Keeps the new holder and restarts the preview, because setStartPreview picks its sizes from
     * the video view's current measured size.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        surfaceHolder = holder
        if(camera !=null){
            camera?.stopPreview()
            camera?.let { setStartPreview(it,holder) }
        }
    }

    /**
     * Starts the preview here only when resume() opened the camera before the surface existed;
     * otherwise resume() starts it itself.
     */
    override fun surfaceCreated(holder: SurfaceHolder?) {
        if(camera!=null){
            setStartPreview(camera!!,holder)
        }
    }

    /**
     * Only releases the camera; it is opened again the next time resume() is called.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        releaseCamera()
    }

    /**
     * takePicture stops the preview on its own. The callback rotates the JPEG upright, shows it
     * over the preview, saves it, and then reports the path.
     */
    private fun capture() {
        if (isTakingPhoto) return

        // 保证同一时刻只拍一张
        isTakingPhoto = true

        camera?.takePicture(
                null,
                null
        ) { data, camera ->
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            val matrix = Matrix()
            // The back camera is rotated 90 degrees. The front camera is rotated 270 degrees and
            // then mirrored, so the photo matches what the preview showed. For example, a
            // 4000x3000 frame becomes 3000x4000.
            if (CUR_CAMERA == CAMERA_BACK) {
                matrix.setRotate(90f)
            } else if (CUR_CAMERA == CAMERA_FRONT) {
                matrix.setRotate(270f)
                matrix.postScale(-1f, 1f) // 镜像水平翻转
            }
            picBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            res_image.setImageBitmap(picBitmap)
            res_image.show()
            // savePhoto sets filePath before the listener call, so the listener receives the .jpg
            // path.
            savePhoto(picBitmap)
            listener?.onPhotoCaptured(filePath)
            // takePicture stopped the preview; resume() starts it again before the next photo.
            isPreview = false
            isTakingPhoto = false
        }
    }

    /**
     * Connects the CaptureLayout events to the camera actions and forwards album clicks to the
     * outer listener.
     */
    private fun listenerInit(){
        captureLayout.setListener(object : CaptureLayout.CaptureListener{
            override fun onAlbumClick() {
                log("onAlbumClick")
                listener?.onAlbumClick()
            }

            // Hides the switch and flash buttons for the length of the recording; resume() shows
            // them again.
            override fun onRecordViewLongClick() {
                log("onRecordViewLongClick")
                captureLayout.switchIv.gone()
                captureLayout.flash.gone()
                startRecord()
            }

            override fun onRecordViewClick() {
                log("onRecordViewClick")
                if(isPreview)
                    capture()
            }

            override fun onSwitchClick() {
                log("onSwitchClick")
                switchCamera()
            }

            override fun onFlashClick(on:Boolean) {
                log("onFlashClick"+"-"+on)
                // When FlashlightUtils reports no usable flashlight, the user sees a toast and the
                // camera parameters are not touched.
                if (!FlashlightUtils.isFlashlightEnable()){
                    Toast.makeText(context,"闪光灯不可用",Toast.LENGTH_SHORT).show()
                    return
                }
                camera?.let {
                    var params = it.parameters
                    params.flashMode = choose(on, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF)
                    it.parameters = params
                }
            }

            override fun onRecordViewLongClickFinish(duration: Int) {
                log("onRecordViewLongClickFinish"+"-"+duration)
                stopRecord()
            }
        })
    }
    /**
     * Together with resume() this is the public pair that closes and reopens the camera. Passing
     * null removes every pending message, which also ends the autofocus loop.
     */
    fun pause(){
        mHandler.removeCallbacksAndMessages(null)
        releaseCamera()
        isPreview = false
    }
    /**
     * Shows the controls again and opens the camera for CUR_CAMERA. If opening fails, getCamera
     * returns null and isPreview stays false, so taps do not try to take a photo.
     */
    fun resume(){
        captureLayout.flash.show()
        captureLayout.switchIv.show()
        camera = getCamera(CUR_CAMERA)
        if(camera != null){
            setStartPreview(camera!!,surfaceHolder)
            mHandler.sendEmptyMessageDelayed(REQUEST_AUTO_FOCUS,5000)
            if(camera != null && CUR_CAMERA == CAMERA_BACK){
                val params = camera!!.parameters
                // A newly opened camera starts with default parameters, so the flash choice from
                // the toggle is applied again; the front camera has no flash.
                params.flashMode = choose(captureLayout.flash.isChecked, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF)
                camera!!.parameters = params
            }
            isPreview = true
        }
    }
    /**
     * Works only while a camera is open. It releases the current camera before opening the other
     * one and hides the flash for the front side; isPreview is left unchanged.
     */
    fun switchCamera(){
        if(camera != null){
            releaseCamera()
            if (CUR_CAMERA == CAMERA_FRONT) {
                CUR_CAMERA = CAMERA_BACK
                captureLayout.flash.show()
            } else {
                CUR_CAMERA = CAMERA_FRONT
                captureLayout.flash.gone()
            }
            camera = getCamera(CUR_CAMERA)
            if(camera != null){
                setStartPreview(camera!!,surfaceHolder)
            }
        }
    }

    /**
     * Picks the preview and picture sizes through SizeHelper using the view's height/width ratio,
     * for example 1920/1080 ≈ 1.78, with 1000 as the limit for the preview and 1200 for the
     * picture. It then enables auto focus if supported, applies the parameters, attaches the
     * surface and starts the preview. Any exception is printed and leaves the preview stopped.
     */
    private fun setStartPreview(camera: Camera, holder: SurfaceHolder?){
        try {
            val params = camera.parameters
            params.pictureFormat = ImageFormat.JPEG
            val width=videoView.measuredWidth
            val height=videoView.measuredHeight
            var size_h1: Camera.Size
            var size_w1: Camera.Size
            var size_p: Camera.Size
            val size_list = ArrayList<Camera.Size>()
            val prelist = params.supportedPreviewSizes
            if (prelist.size > 1)
                prelist.sortWith(WidthAscComparator())
            for (size in prelist) {
                if (width <= size.width && height <= size.height) {
                    size_h1 = size
                    size_w1 = size
                    break
                }
            }
            val piclist = params.supportedPictureSizes
            if (piclist.size > 1)
                piclist.sortWith(WidthDescComparator())
            piclist.reverse()
            for (size in piclist) {
                if (width <= size.width && height <= size.height) {
                    size_p = size
                    size_list.add(size_p)
                    break
                }
            }
            var previewSize: Camera.Size? = null
            previewSize = SizeHelper.getPreviewSize(params.supportedPreviewSizes, 1000, height.toFloat() / width)
            pre_width = previewSize.width//设置预览界面的宽高
            pre_height = previewSize.height

            params.setPreviewSize(previewSize.width,previewSize.height)//设置预览界面大小

            var pictureSize: Camera.Size? = null
            pictureSize = SizeHelper.getPreviewSize(params.supportedPictureSizes, 1200, height.toFloat() / width)
            params.setPictureSize(pictureSize.width, pictureSize.height)
            if (focusModeSupport(params, Camera.Parameters.FOCUS_MODE_AUTO))
                params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO

            camera.parameters = params
            camera.setPreviewDisplay(holder)//SurfaceView
            camera.setDisplayOrientation(90)//旋转90度
            camera.startPreview()//开启预览

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Returns null instead of throwing when the camera cannot be opened, for example when it is in
     * use or the index does not exist; every caller checks for null.
     */
    private fun getCamera(position:Int): Camera?{
        var camera:Camera ?=null
        try {
            camera = Camera.open(position)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return camera
    }
    /**
     * Sets filePath even when the bitmap is null. A write error is swallowed and filePath still
     * holds the new name.
     */
    private fun savePhoto(bitmap:Bitmap?){
        filePath = context.externalCacheDir?.absolutePath + System.currentTimeMillis().toString() + ".jpg"
        if(bitmap != null){
            try {
                val file = File(filePath)
                file.createNewFile()
                val fos =FileOutputStream(file)
                val bos = compress(bitmap)
                val byteArray= bos.toByteArray()
                fos.write(byteArray)
                fos.flush()
                fos.close()
            }catch (e:Exception){}
        }
    }
    /**
     * The camera sizes are landscape while the display is portrait, so each width is compared with
     * the display height and each height with the display width. For a 1080x1920 display and the
     * sizes [1920x1080, 1280x720], the differences are [0,640] and [0,360], which gives 1920x1080.
     * Ties keep the earlier entry because the comparison is strict, and an empty list throws at
     * index 0.
     */
    private fun getBestPreViewSize(params: Camera.Parameters) {

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val height = wm.defaultDisplay.height
        val width = wm.defaultDisplay.width

        val list = params.supportedPreviewSizes
        val wPreDiffsList = IntArray(list.size)
        val hPreDiffsList = IntArray(list.size)
        for (i in list.indices) {
            val h = list[i].height
            wPreDiffsList[i] = Math.abs(list[i].width - height)
            hPreDiffsList[i] = Math.abs(h - width)
        }
        //分别找出与屏幕宽高相差最小的值
        var wPreMinDiffsValue = wPreDiffsList[0]
        var index = 0
        for (i in 0 until wPreDiffsList.size) {
            if (wPreDiffsList[i] < wPreMinDiffsValue) {
                wPreMinDiffsValue = wPreDiffsList[i]
                index = i
            }
        }
        var hPreMinDiffsValue = hPreDiffsList[0]
        var index2 = 0
        for (i in 0 until hPreDiffsList.size) {
            if (hPreDiffsList[i] < hPreMinDiffsValue) {
                hPreMinDiffsValue = hPreDiffsList[i]
                index2 = i
            }
        }
        params.setPreviewSize(list[index].width, list[index2].height)
    }

    /**
     * Uses the same closest-difference search as getBestPreViewSize, but over the picture sizes,
     * and sets the picture size.
     */
    private fun getBestPictureSize(params: Camera.Parameters) {

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val height = wm.defaultDisplay.height
        val width = wm.defaultDisplay.width
        val list = params.supportedPictureSizes
        val wPreDiffsList = IntArray(list.size)
        val hPreDiffsList = IntArray(list.size)
        for (i in list.indices) {
            val h = list[i].height
            wPreDiffsList[i] = Math.abs(list[i].width - height)
            hPreDiffsList[i] = Math.abs(h - width)
        }
        //分别找出与屏幕宽高相差最小的值

        var wPreMinDiffsValue = wPreDiffsList[0]
        var index = 0
        for (i in 0 until wPreDiffsList.size) {
            if (wPreDiffsList[i] < wPreMinDiffsValue) {
                wPreMinDiffsValue = wPreDiffsList[i]
                index = i
            }
        }
        var hPreMinDiffsValue = hPreDiffsList[0]
        var index2 = 0
        for (i in 0 until hPreDiffsList.size) {
            if (hPreDiffsList[i] < hPreMinDiffsValue) {
                hPreMinDiffsValue = hPreDiffsList[i]
                index2 = i
            }
        }
        params.setPictureSize(list[index].width, list[index2].height)
    }
    /**
     * Returns true on the first exact string match in the camera's supported focus modes.
     */
    private fun focusModeSupport(params: Camera.Parameters, focusModeAuto: String): Boolean {
        for (fv in params.supportedFocusModes)
            if (fv == focusModeAuto)
                return true
        return false
    }
    /**
     * Scales any bitmap wider than 2560 px down proportionally, so 4000x3000 with scale 0.64
     * becomes 2560x1920. The result is then encoded as JPEG at quality 30.
     */
    private fun compress(bitmap:Bitmap):ByteArrayOutputStream{
        var bm = bitmap
        val bmWidth = bitmap.width
        val bmHeight = bitmap.height
        if (bmWidth > 2560) {
            var scale = (2560 / bmWidth.toFloat())
            val matrix = Matrix()
            matrix.postScale(scale, scale)
            bm = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, false)
        }
        val bos =ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG,30,bos)
        return bos
    }
    /**
     * Sorts sizes widest first; the !! assertions throw if the list contains a null entry.
     */
    internal class WidthDescComparator : Comparator<Camera.Size> {
        override fun compare(o1: Camera.Size?, o2: Camera.Size?): Int {
            return o2!!.width.compareTo(o1!!.width)
        }
    }
    internal class WidthAscComparator : Comparator<Camera.Size> {
        override fun compare(o1: Camera.Size?, o2: Camera.Size?): Int {
            return o1!!.width.compareTo(o2!!.width)
        }
    }
    /**
     * onPhotoCaptured receives the saved .jpg path. onVideoRecorded is called only after a
     * successful stop and receives the .mp4 path.
     */
    interface YCameraViewListener{
        fun onAlbumClick()
        fun onPhotoCaptured(path:String)
        fun onVideoRecorded(path: String)
    }
}
