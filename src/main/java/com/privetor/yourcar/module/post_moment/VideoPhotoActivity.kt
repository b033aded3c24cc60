/*
 * Hosts a ScanCameraView that takes a photo or records a video, or lets the user pick media from
 * the album through Matisse, and returns the resulting path or paths to the caller as JSON under
 * "capture_result". initView sets the screen to full screen, configures the camera view from the
 * opt_type extra and then checks permissions, while onPause and onResume pass the lifecycle on to
 * the camera view. The camera view's finish listener sets scanFinished, and while it is set Back
 * discards the capture instead of leaving the screen. Confirmed photos are saved and compressed
 * before the path is returned; confirmed videos return the recorded path unchanged.
 */
package com.privetor.yourcar.module.post_moment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.base.ui.BaseActivity
import app.permission.PermissionDeniedListener
import app.permission.PermissionGrantedListener
import app.permission.PermissionRequest
import app.ui.widget.FinishListener
import app.util.clickWithTrigger as click
import app.util.hide
import app.util.show
import app.util.toJson
import app.util2.ApiResult
import app.util2.CommonDialogBuilder
import app.util2.FilePathResolver
import app.util2.GlideImageLoader
import app.util2.JsonUtils
import cameraview.util.CameraFileUtil
import com.privetor.yourcar.R
import com.privetor.yourcar.component.ScanCameraView
import com.privetor.yourcar.component.ScanCameraView.BUTTON_FEATURE_BOTH
import com.privetor.yourcar.component.ScanCameraView.BUTTON_FEATURE_CAPTURE
import com.privetor.yourcar.component.ScanCameraView.BUTTON_FEATURE_RECORD
import com.privetor.yourcar.component.ScanCameraView.FLASH_AUTO
import com.privetor.yourcar.component.ScanCameraView.FLASH_OFF
import com.privetor.yourcar.module.post_moment.data.CarInfo
import com.privetor.http.HttpUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_video_photo.*
import lib.im.ui.camera.listener.CaptureCallback
import lib.im.ui.camera.listener.ErrorListener
import org.jetbrains.anko.startActivity
import top.zibin.luban.Luban
import java.io.FileInputStream

/**
 * Also implements Handler.Callback, so messages sent to its own handler arrive in handleMessage.
 */
class VideoPhotoActivity : BaseActivity(), Handler.Callback {
    /**
     * Constructed with this activity as the callback, and bound to the looper of the thread that
     * creates the activity.
     */
    private val handler = Handler(this)

    private var isCapturing = false

    /**
     * Sent as img_path to PlateOcrResultActivity by getCarInfo.
     */
    private var singleResPath: String = ""

    /**
     * Set to true when the camera view reports that a capture has finished, and cleared by
     * onBackPressed. It decides whether Back resets the capture or closes the screen.
     */
    private var scanFinished = false

    companion object {
        /**
         * Its value selects the mode: 257 is photo only, 258 is record only and 259 is both. A
         * missing extra counts as 259.
         */
        const val EXTRA_OPT_TYPE = "opt_type"
        const val EXTRA_OPT_PATH = "opt_path"

    }

    private var optType = 259

    /**
     * Overwritten from the "max_num" extra at the end of initView. It is read only when the album
     * is opened, so that later value is the one Matisse receives.
     */
    private var maxCount = 1

    /**
     * Request code for the Matisse picker, matched in onActivityResult.
     */
    private val requestAlbumCode = 1

    /**
     * If any one of the four permissions is missing, the explanation dialog is shown instead of
     * starting the camera. The camera view is resumed here only when all four are already granted.
     */
    private fun initPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            showAuthDialog()
        } else {
            findViewById<ScanCameraView>(R.id.capture_view).onResume()
        }
    }

    private fun initConfig() {
        val capture = findViewById<ScanCameraView>(R.id.capture_view)
        capture.setMediaQuality(1600000)
        val intent = intent
        // This local shadows the optType field. Any value other than 257, 258 or 259 matches no
        // branch below, so no features or tip are set.
        val optType = intent?.getIntExtra(EXTRA_OPT_TYPE, 259)
                ?: 259
        when (optType) {
            257 -> {
                capture.setFeatures(BUTTON_FEATURE_CAPTURE)
                capture.setTip("点击拍照")
            }
            258 -> {
                capture.setFeatures(BUTTON_FEATURE_RECORD)
                capture.setTip("长按录制")
            }
            259 -> {
                capture.setFeatures(BUTTON_FEATURE_BOTH)
                capture.setTip("点击拍照，长按录制")
            }
        }
        // onError shows only a toast. onDismiss opens a dialog that cannot be cancelled, and its
        // single button closes the activity.
        capture.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                toast("启动相机失败")
            }

            override fun onDismiss() {
                CommonDialogBuilder(this@VideoPhotoActivity)
                        .setMessage("缺少必要的权限，无法录制视频或拍照")
                        .setGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .singleButton()
                        .setPositiveListener(View.OnClickListener {
                            finish()
                        })
                        .build()
                        .show()

            }
        })

        capture.setJCameraLisenter(object : CaptureCallback {
            override fun onPhotoConfirmed(bitmap: Bitmap?) {
                //获取图片bitmap
                val path = CameraFileUtil.saveBitmap("ScanCaptureActivity", bitmap)
                // Luban's get returns the compressed file directly, so compression runs
                // synchronously inside this callback; ignoreBy(512) sets the size below which
                // Luban leaves an image uncompressed.
                val compressed = Luban.with(this@VideoPhotoActivity).ignoreBy(512).get(path)
                finishWithPath(compressed.path)

            }

            override fun onVideoConfirmed(videoPath: String?, bitmap: Bitmap?, duration: Long) {
                //获取视频路径
                finishWithPath(videoPath)

            }

            override fun onVideoPreview(videoPath: String?, bitmap: Bitmap?, duration: Long): Boolean {
                return false
            }

            override fun onPhotoPreview(bitmap: Bitmap?): Boolean {
                return false
            }
        })
        // Capture start hides the album and switch buttons. Finish shows the confirm button and
        // hides the flash toggle; Back or confirm restores these controls.
        capture.setScanViewFinishListener(object : FinishListener {
            override fun onCaptureStart() {
                iv_album.hide()
                iv_switch.hide()
            }

            override fun onFinish() {
                scanFinished = true
                tv_confirm.show()
                flash_light.hide()
            }
        })
        // The checked state maps to FLASH_AUTO rather than an always-on flash, and unchecked maps
        // to FLASH_OFF.
        flash_light.setOnCheckedChangeListener { _, isChecked ->
            val view = findViewById<ScanCameraView>(R.id.capture_view)
            if (isChecked) {
                view?.setFlashMode(FLASH_AUTO)
            } else {
                view?.setFlashMode(FLASH_OFF)
            }
        }

        findViewById<ImageView>(R.id.iv_album).click {
            // Reads opt_type again at click time. Mode 258 (record only) has no branch, so in that
            // mode the album button does nothing; mode 257 limits the picker to images.
            when (intent?.getIntExtra(EXTRA_OPT_TYPE, 259)
                    ?: 259) {
                259 -> {
                    Matisse.from(this)
                            .choose(MimeType.ofAll())
                            .countable(true)
                            .maxSelectable(maxCount)
                            .maxDuration(15)
                            .imageEngine(GlideImageLoader())
                            .thumbnailScale(0.85f)
                            .forResult(requestAlbumCode)
                }
                257 -> {
                    Matisse.from(this)
                            .choose(MimeType.ofImage())
                            .showSingleMediaType(true)
                            .countable(true)
                            .maxSelectable(maxCount)
                            .maxDuration(15)
                            .imageEngine(GlideImageLoader())
                            .thumbnailScale(0.85f)
                            .forResult(requestAlbumCode)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_switch).click {
            findViewById<ScanCameraView>(R.id.capture_view).switchCamera()
        }

        // Restores the album and switch buttons before handing the confirmation to the camera
        // view.
        tv_confirm.click {
            iv_switch.show()
            iv_album.show()
            findViewById<ScanCameraView>(R.id.capture_view).confirm()
        }

    }

    /**
     * Cancel leads to a dialog that cannot be dismissed, and its only button finishes the
     * activity. Authorise requests the permissions: a grant resumes the camera view, and a denial
     * shows the same finishing dialog.
     */
    private fun showAuthDialog() {
        CommonDialogBuilder(this)
                .setTitle("权限申请")
                .setMessage("“Motoria”需要相机、麦克风、相册权限以便正常使用相机、相册、发动态、语音等相关功能。")
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setNegativeText("取消")
                .setNegativeListener(View.OnClickListener {
                    CommonDialogBuilder(this@VideoPhotoActivity)
                            .setMessage("缺少必要的权限，无法录制视频或拍照")
                            .setGravity(Gravity.CENTER)
                            .setCancelable(false)
                            .singleButton()
                            .setPositiveListener(View.OnClickListener {
                                finish()
                            })
                            .build()
                            .show()
                })
                .setPositiveText("去授权")
                .setPositiveListener(View.OnClickListener {
                    // The same four permissions that initPermission checks are requested here.
                    PermissionRequest.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            .check(PermissionGrantedListener {
                                findViewById<ScanCameraView>(R.id.capture_view).onResume()
                            }, PermissionDeniedListener {
                                CommonDialogBuilder(this@VideoPhotoActivity)
                                        .setMessage("缺少必要的权限，无法录制视频或拍照")
                                        .setGravity(Gravity.CENTER)
                                        .setCancelable(false)
                                        .singleButton()
                                        .setPositiveListener(View.OnClickListener {
                                            finish()
                                        })
                                        .build()
                                        .show()

                            })
                })
                .build()
                .show()

    }


    override fun getLayoutId(): Int {
        return R.layout.layout_video_photo
    }

    /**
     * On imgUploadDone it returns imageList as a JSON string and closes the screen. It returns
     * false in every case, including after it handles the message.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == imgUploadDone) {
            hideLoading()
            val intent = Intent()
            intent.putExtra("capture_result", toJson(imageList).toString())
            setResult(RESULT_OK, intent)
            finish()
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestAlbumCode && resultCode == RESULT_OK) {
            if (data != null) {
                // An empty selection skips the block below, so the activity stays open with no
                // result set.
                var selected: List<Uri> = Matisse.obtainResult(data)
                if (selected.isNotEmpty()) {
                    // Clearing first means the result holds only this selection. If no Uri
                    // resolves, an empty list is still returned with RESULT_OK.
                    imageList.clear()
                    for (uri in selected) {
                        // A selected Uri that fails to resolve is skipped; the other paths are
                        // still returned.
                        var path = FilePathResolver.resolvePath(this, uri) ?: continue
                        imageList.add(path)
                    }
                    val intent = Intent()
                    intent.putExtra("capture_result", toJson(imageList).toString())
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }


    /**
     * While a capture is pending, Back restores the controls, resets the camera view and consumes
     * the event. The next Back then leaves normally.
     */
    override fun onBackPressed() {
        if (scanFinished) {
            scanFinished = false
            tv_confirm.hide()
            flash_light.show()
            iv_switch.show()
            iv_album.show()
            findViewById<ScanCameraView>(R.id.capture_view).reset()
            return
        }
        super.onBackPressed()
    }

    /**
     * Passes pause on to the camera view so it releases the camera while the activity is in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        findViewById<ScanCameraView>(R.id.capture_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<ScanCameraView>(R.id.capture_view).onResume()
    }

    /**
     * Message code (2) that handleMessage treats as the end of an upload.
     */
    private val imgUploadDone = 0x00002

    /**
     * Shared by onActivityResult, which fills it with resolved album paths, and handleMessage,
     * which serialises it.
     */
    private val imageList = ArrayList<String>()

    /**
     * An empty path, or any exception while opening or reading, yields an empty string. Otherwise
     * the file is read into a buffer sized by available() and encoded with Base64.DEFAULT, which
     * inserts line breaks.
     */
    private fun img2Base64(path: String): String {
        if (path.isEmpty()) return ""
        var inputStream: FileInputStream? = null

        try {
            inputStream = FileInputStream(path)
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            return Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: Exception) {
            try {
                inputStream?.close()
            } catch (e1: Exception) {
            }
        } finally {
            try {
                inputStream?.close()
            } catch (e1: Exception) {
            }
        }
        return ""
    }

    /**
     * A null or empty path is ignored and leaves the activity open. Otherwise the single path is
     * wrapped in a one-element list, serialised with toJson, and put on the activity's own intent,
     * which is then set as the result.
     */
    private fun finishWithPath(path: String?) {
        if (path != null && !path.isEmpty()) {
            val paths = ArrayList<String>()
            paths.add(path)
            intent.putExtra("capture_result", toJson(paths))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Works on a legacy Camera directly, setting "auto" or "off" through a read-modify-write of
     * its parameters. A null camera is a no-op.
     */
    private fun setFlashMode(camera: Camera?, isOn: Boolean) {
        if (camera == null) return
        val params: Camera.Parameters = camera.getParameters()
        if (isOn) {
            params.setFlashMode("auto")
        } else
            params.setFlashMode("off")
        camera.setParameters(params)
    }

    /**
     * Posts the path as car_pic, runs the request on the io scheduler and maps the response on the
     * main thread, because map comes after observeOn. A result that showFailureToast rejects stops
     * here. Non-empty data is parsed into CarInfo and opens PlateOcrResultActivity; an error hides
     * the loader and shows a toast.
     */
    private fun getCarInfo(path: String) {
        showLoading()
        HttpUtil.Builder("api/app/v1/carclassify")
                .param("car_pic", path)
                .obPost()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ClassifyResponseMapper.instance)
                .subscribe(Consumer<ApiResult> {
                    hideLoading()

                    if (!(it.showFailureToast(this))) return@Consumer

                    if (it.data.isNotEmpty()) {
                        val carInfo: CarInfo = JsonUtils.fromJson(it.data, CarInfo::class.java) as CarInfo

                        this.startActivity<PlateOcrResultActivity>("car_info" to carInfo, "img_path" to singleResPath)
                    }

                }, Consumer<Throwable> {
                    hideLoading()
                    toast("网络连接已断开")
                })
    }

    private fun listenerInit() {
    }

    /**
     * Wraps the raw response string in an [ApiResult].
     */
    private class ClassifyResponseMapper : Function<String, ApiResult> {

        /**
         * Performs no parsing; ApiResult receives the raw string as is.
         */
        override fun apply(s: String): ApiResult {
            return ApiResult(s)
        }

        companion object {
            /**
             * A single shared mapper instance; it holds no state, so it is safe to reuse across
             * requests.
             */
            val instance = ClassifyResponseMapper()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The full-screen flag is added before super.initView runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        super.initView(savedInstanceState)
        toolbarView?.hideToolbar()
        findViewById<ImageView>(R.id.iv_scan_cap_back).setOnClickListener {
            onBackPressed()

        }
        // The camera view's listeners and features are set before initPermission can resume it.
        // maxCount is read afterwards, which still works because it is only read when the album
        // button is clicked.
        initConfig()
        initPermission()
        listenerInit()
        maxCount = intent?.getIntExtra("max_num", 1) ?: 1
    }


}
