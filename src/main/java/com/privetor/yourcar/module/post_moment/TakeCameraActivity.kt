/*
 * Runs a full-screen camera that takes a photo on tap, records an MP4 on a long press with the
 * back lens, or picks one image from the album, then shows the result in a preview layer with
 * buttons to upload it or open plate recognition on it. Every capture route writes the result's
 * file location into the shared `path` field, which both result buttons read. The visibility of
 * ll_preview works as the screen's mode: onBackPressed uses it to choose between returning to the
 * live camera and leaving. The camera starts in onStart, stops in onStop, and also stops whenever
 * a photo result is shown.
 */
package com.privetor.yourcar.module.post_moment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util.hide
import app.util.show
import app.util.toJson
import app.util2.log
import app.util2.FilePathResolver
import app.util2.GlideImageLoader
import app.util2.JsonUtils
import app.util2.LegacyCallback
import app.util2.QiniuUploader
import com.privetor.yourcar.widgets.RecordView
import app.permission.PermissionDeniedListener
import app.permission.PermissionGrantedListener
import app.permission.PermissionRequest
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.transformer.scaled
import kotlinx.android.synthetic.main.layout_take_camera.*
import org.jetbrains.anko.startActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

@Deprecated("使用VideoPhotoActivity")
class TakeCameraActivity : BaseActivity() {

    /**
     * Lens flag, false for back and true for front; it picks the selector for switchTo and the
     * orientation hint, and makes a long press take a photo instead of recording.
     */
    private var front: Boolean = false
    /**
     * Last captured photo after rotation correction; it is shown in photo_preview and passed to
     * savePhoto.
     */
    private var curBitmap: Bitmap? = null

    private fun hideResultIcons() {
        search_car_friend.hide()
        post_moment.hide()
    }

    /**
     * Wires all controls once, called from initView after the permission check is started, so
     * listeners exist even before permission is granted.
     */
    private fun initIcons() {
        camera_back.setOnClickListener {
            onBackPressed()
        }
        flash_light.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                camera_view.openFlash()
            } else {
                camera_view.closeFlash()
            }
        }
        ic_album.setOnClickListener {
            // Single-image Matisse picker; the choice comes back in onActivityResult under
            // REQUEST_ALBUM_CODE.
            Matisse.from(this)
                    .choose(MimeType.ofImage(), false)
                    .countable(true)
                    .maxSelectable(1)
                    .imageEngine(GlideImageLoader())
                    .thumbnailScale(0.85f)
                    .showSingleMediaType(true)
                    .forResult(REQUEST_ALBUM_CODE)
        }
        ic_switch.setOnClickListener {
            // The flag flips first, so the selector below already names the new lens; the current
            // configuration is reused for it.
            front = !front
            camera_view.getFotoapparat().switchTo(if (!front) io.fotoapparat.selector.back() else io.fotoapparat.selector.front(),
                    camera_view.getConfiguration())
        }
        record_view.setOnRecordViewListener(object : RecordView.OnRecordViewListener {
            override fun onClick() {
                // A tap captures at a 0.25 scale factor; once the bitmap arrives, the flash is
                // switched off and the toggle unchecked, so the next capture starts without flash.
                camera_view.takePicture()
                        .toBitmap(scaled(0.25f))
                        .whenAvailable {
                            camera_view.closeFlash()
                            onTakePhoto(it)

                            flash_light.isChecked = false
                        }
            }

            override fun onLongPressStart() {
                // With the front lens a long press acts as a tap, and onLongPressEnd returns early
                // for the front lens, so no stop is attempted.
                if (front) {
                    onClick()
                    return
                }
                startRecordVideo()
            }

            override fun onLongPressEnd(type: Int) {
                if (front) {
                    return
                }
                // type 1: the recording was too short
                if (type == 1) {
                    stopRecordVideo()
                    showToast("拍摄时间过短")
                } else {
                    // The finished recording at path plays in a loop; search_car_friend is hidden
                    // again after showResultIcons, so only the post button remains for a video.
                    stopRecordVideo()
                    ll_preview.show()
                    video_preview.show()
                    ic_group.hide()
                    showResultIcons()
                    search_car_friend.hide()
                    video_preview.setVideoPath(path)
                    video_preview.start()
                    video_preview.setOnPreparedListener {
                        it.start()
                        it.isLooping = true
                    }
                    // Reloading the same path on completion restarts playback as a fallback to
                    // isLooping.
                    video_preview.setOnCompletionListener {
                        video_preview.setVideoPath(path)
                        video_preview.start()
                    }
                }
            }
        })

        search_car_friend.setOnClickListener {
            // Hands the current path over as "img_path" and closes this screen.
            startActivity<PlateOcrResultActivity>("img_path" to path)
            finish()
        }

        post_moment.setOnClickListener {
            uploadImgOrVideo(path)
        }
    }

    /**
     * Also hides camera_hint, so the hint never overlaps a result.
     */
    private fun showResultIcons() {
        search_car_friend.show()
        camera_hint.hide()
        post_moment.show()
    }

    /**
     * Non-null only between startRecordVideo and stopRecordVideo or onDestroy; startRecordVideo
     * returns early while it is set.
     */
    private var mediaRecorder: MediaRecorder? = null

    private fun startRecordVideo() {
        if (mediaRecorder != null) {
            return
        }
        // The camera is unlocked so MediaRecorder can take it over through setCamera.
        // MediaRecorder requires this setter order: sources, then output format, then encoders and
        // parameters, then output file, prepare and start.
        camera_view.getCamera()?.unlock()
        mediaRecorder = MediaRecorder()

        mediaRecorder?.reset()
        mediaRecorder?.setCamera(camera_view.getCamera())
        mediaRecorder?.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder?.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mediaRecorder?.setVideoSize(1920, 1080)
        if (front) {
            mediaRecorder?.setOrientationHint(270)
        } else {
            mediaRecorder?.setOrientationHint(90)
        }
        // 5 × 1920 × 1080 = 10,368,000 bits per second.
        mediaRecorder?.setVideoEncodingBitRate(5 * 1920 * 1080)
        mediaRecorder?.setVideoFrameRate(20)
        // The recorder stops by itself after 16000 ms.
        mediaRecorder?.setMaxDuration(16000)

        // Each recording gets a millisecond-timestamp name in the external cache directory, and
        // path is overwritten here, before recording has succeeded.
        path = File(externalCacheDir?.absolutePath, "${System.currentTimeMillis()}.mp4").absolutePath
        val file = File(path)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: Exception) {
            }
        }
        mediaRecorder?.setOutputFile(file.path)
        // If prepare or start throws, the error is only printed and mediaRecorder stays set, so
        // further long presses hit the guard until stopRecordVideo clears it.
        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no recorder exists; otherwise it stops, releases and clears the recorder,
     * so startRecordVideo can run again.
     */
    private fun stopRecordVideo() {

        mediaRecorder?.let {
            try {
                it.stop()
            } catch (e: Exception) {
                // a failed stop leaves the recorder unusable; it is still released below
            }
            mediaRecorder?.release()
            mediaRecorder = null
        }


    }

    /**
     * Location of the latest result, set by startRecordVideo, savePhoto and the album result; it
     * becomes empty when an album URI cannot be resolved.
     */
    private var path = ""

    private val REQUEST_ALBUM_CODE = 0x01
    /**
     * Only the album request is handled. A cancelled result, null data or an empty selection
     * leaves the screen unchanged. Otherwise the camera stops and the first image is shown with
     * CENTER_INSIDE, so the whole picture fits.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ALBUM_CODE -> {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return
                }
                val list = Matisse.obtainResult(data)
                if (list.isEmpty()) {
                    return
                }
                val uri = list.first()

                camera_view.stopCamera()

                ll_preview.show()
                photo_preview.show()
                ic_group.hide()
                showResultIcons()
                photo_preview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                Glide.with(this)
                        .load(uri)
                        .into(photo_preview)

                path = FilePathResolver.resolvePath(this, uri) ?: ""
            }
        }
    }

    override fun onBackPressed() {
        // In preview mode, back discards the result and restores the live camera and capture
        // controls. Only from the live camera does it leave the screen.
        if (ll_preview.visibility == View.VISIBLE) {
            ll_preview.hide()
            photo_preview.hide()
            video_preview.stopPlayback()
            video_preview.hide()
            camera_view.startCamera()
            ic_group.show()
            hideResultIcons()
        } else {
            camera_view.stopCamera()
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases any recorder still held when the screen is destroyed.
        mediaRecorder?.release()
        mediaRecorder = null
    }

    override fun onStart() {
        super.onStart()
        camera_view.startCamera()
    }

    override fun onStop() {
        super.onStop()
        camera_view.stopCamera()
    }

    /**
     * Sets path to a timestamped file name, then writes the bytes produced by compress. A null
     * bitmap still updates path but writes nothing, and write errors are swallowed.
     */
    private fun savePhoto(bitmap: Bitmap?) {
        val fileDirectory = Environment.getDataDirectory()
        path = getExternalFilesDir(fileDirectory.absolutePath)?.absolutePath + "${System.currentTimeMillis()}.png"
        bitmap?.let {
            try {
                val file = File(path)
                file.createNewFile()
                val fos = FileOutputStream(file)
                fos.write(compress(bitmap).toByteArray())
                fos.flush()
                fos.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The toolbar is hidden for the full-screen camera; the hint disappears after 3000 ms unless
     * showResultIcons hid it earlier.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.hideToolbar()

        Handler().postDelayed({
            camera_hint.visibility = View.GONE
        }, 3000)

        // Asks for camera, storage and audio permissions together; only a denial has visible
        // effect, a toast.
        PermissionRequest.request(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .check(PermissionGrantedListener {
                }, PermissionDeniedListener {
                    showToast("需要拍照和相册等权限")
                })

        initIcons()
    }

    /**
     * Uploads the file. On success the URL is the "domain" field followed by the "pic" field of
     * the JSON reply, so "d/" and "x" give "d/x". The progress and failure callbacks are empty, so
     * a failed upload leaves the screen as it is.
     */
    private fun uploadImgOrVideo(path: String?) {
        if (path == null) {
            return
        }

        QiniuUploader.uploadFile(this, this, File(path), object : LegacyCallback {


            override fun onProgress(percent: Float) {
            }

            override fun onSuccess(json: String) {
                log(json)
                val url = JsonUtils.getString(json, "domain") + JsonUtils.getString(json, "pic")


                val map: HashMap<String, String?> = HashMap()
                // The same upload path serves photos and videos; ImageUtils.isImage(path) decides which key the
                // resulting URL goes under.
                if (ImageUtils.isImage(path)) {
                    map.put("image_url", url)
                } else {
                    map.put("video_url", url)
                }
                // The map goes to PostMomentActivity as JSON under "src_take_camera", then this
                // screen closes.
                startActivity<PostMomentActivity>("src_take_camera" to map.toJson())
                finish()
            }

            override fun onFailure(e: IOException) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_take_camera
    }

    /**
     * Rotates by the negative of the reported rotationDegrees to make the image upright. For
     * example, 90 gives a -90° turn, which swaps width and height in the new bitmap.
     */
    private fun onTakePhoto(bp: BitmapPhoto?) {
        if (bp == null) {
            return
        }
        val matrix = Matrix()
        matrix.setRotate(-bp.rotationDegrees.toFloat())
        curBitmap = Bitmap.createBitmap(
                bp.bitmap,
                0,
                0,
                bp.bitmap.width,
                bp.bitmap.height,
                matrix, false
        )
        camera_view.stopCamera()
        ll_preview.show()
        photo_preview.show()
        photo_preview.scaleType = ImageView.ScaleType.CENTER_CROP
        ic_group.hide()
        showResultIcons()

        photo_preview.setImageBitmap(curBitmap)
        savePhoto(curBitmap)
    }

    /**
     * Downscales only when the width exceeds 2560, using one factor for both axes. A 4000×3000
     * bitmap gets 0.64 and becomes 2560×1920. Height is never checked, so a tall narrow image
     * keeps its size. The output is JPEG at quality 30.
     */
    private fun compress(bitmap: Bitmap): ByteArrayOutputStream {
        var bm = bitmap
        val maxSize = 2560
        val w = bm.width
        val h = bm.height
        val scaleWidth: Float
        val scaleHeight: Float
        if (w > maxSize) {
            scaleWidth = maxSize.toFloat() / w
            scaleHeight = scaleWidth
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleHeight)
            bm = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, false)
        }

        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 30, baos)
        return baos
    }
}
