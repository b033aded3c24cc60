/*
 * Runs a full-screen camera for scanning: on each resume it checks camera, storage and audio
 * permissions, asks for missing ones through an explanation dialog and then the system prompt, and
 * once they are granted sets up capture_view and starts its scan animation. Taking a photo saves
 * the bitmap, compresses it and opens ScanActivity with that path, after which the camera view
 * goes back to live preview. hasPermission and asking are shared by onResume, initPermission and
 * the prompt callbacks, which set them before initCameraView runs. A refusal at any step ends in a
 * dialog that cannot be cancelled and whose only button closes the screen.
 */
package com.privetor.yourcar.module.scan

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.ui.widget.FinishListener
import app.util.clickWithTrigger as setClickListener
import app.util.show
import app.util2.CommonDialogBuilder
import com.privetor.yourcar.R
import com.privetor.yourcar.component.ScanCameraView.BUTTON_FEATURE_CAPTURE
import com.privetor.yourcar.component.ScanCameraView.FLASH_AUTO
import com.privetor.yourcar.component.ScanCameraView.FLASH_OFF
import app.base.ui.BaseActivity
import kotlinx.android.synthetic.main.layout_scan_capture.*
import lib.im.ui.camera.listener.ErrorListener
import lib.im.ui.camera.listener.CaptureCallback
import cameraview.util.CameraFileUtil
import app.permission.PermissionDeniedListener
import app.permission.PermissionGrantedListener
import app.permission.PermissionRequest
import org.jetbrains.anko.startActivity
import top.zibin.luban.Luban

class ScanCaptureActivity : BaseActivity() {

    /**
     * Set to true on both grant paths before initCameraView runs, and read there before the flash
     * mode is applied.
     */
    private var hasPermission = false

    // Set while the system permission prompt is up; its answer, not the resume after it, goes on.
    private var asking = false

    override fun getLayoutId(): Int = R.layout.layout_scan_capture

    override fun initView(savedInstanceState: Bundle?) {
        //隐藏Activity顶部状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.initView(savedInstanceState)
        toolbarView?.hideToolbar()
        iv_scan_cap_back.setClickListener { finish() }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera while paused; it is reopened by capture_view.onResume inside
        // initCameraView on the next resume with permissions.
        capture_view?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Permissions are rechecked on each resume because the user may revoke them in settings
        // while the screen is in the background; the resume after the system prompt is left to
        // the prompt's answer.
        if (asking) asking = false else initPermission()
    }

    /**
     * Runs after each resume that finds permissions granted and after a grant from the prompt, so
     * every setter here is called again each time, ending with the camera resumed and scanning
     * started.
     */
    private fun initCameraView() {
        capture_view?.setMediaQuality(2000000)
        capture_view?.setFeatures(BUTTON_FEATURE_CAPTURE)
        capture_view?.setTip("可以识别车型和车牌并推荐给对应车主")
        // A dismissal shows the same blocking dialog as a refused permission, while a camera error
        // only shows a toast and leaves the screen open.
        capture_view?.setErrorLisenter(object : ErrorListener {
            override fun onDismiss() {
                CommonDialogBuilder(this@ScanCaptureActivity)
                        .setMessage("缺少必要的权限，无法录制视频或拍照")
                        .setGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .singleButton()
                        .setPositiveListener(View.OnClickListener { finish() })
                        .build().show()
            }

            override fun onError() {
                showToast("启动相机失败")
            }
        })

        // Only the photo preview callback does anything; confirmations and video callbacks do
        // nothing, and video previews are not consumed.
        capture_view?.setJCameraLisenter(object : CaptureCallback {
            override fun onPhotoConfirmed(bitmap: Bitmap?) {}
            override fun onVideoConfirmed(url: String?, firstImage: Bitmap?, duration: Long) {}
            override fun onVideoPreview(url: String?, firstImage: Bitmap?, duration: Long): Boolean { return false }

            override fun onPhotoPreview(bitmap: Bitmap?): Boolean {
                // Saving and Luban compression both run synchronously in this callback;
                // ScanActivity runs the same 512 KB Luban pass again on the path it receives.
                val path = CameraFileUtil.saveBitmap("ScanCaptureActivity", bitmap)
                val compressPath = Luban.with(this@ScanCaptureActivity)
                        .ignoreBy(512)
                        .get(path).path
                // The key matches ScanActivity.IMG_PATH_KEY, whose value is the same literal.
                startActivity<ScanActivity>("img_path" to compressPath)
                // Returning true tells the camera view the picture was consumed, so it goes back to the live camera.
                return true
            }

        })
        // Restarting the scan when it finishes keeps the scan animation looping for as long as the
        // camera is shown.
        capture_view?.setScanViewFinishListener(object : FinishListener {
            override fun onFinish() {
                capture_view?.startScanning()
            }

            override fun onTick() {

            }

        })
        // Checked means FLASH_AUTO and unchecked means FLASH_OFF; the same mapping is applied
        // again below so the current switch state takes effect after the camera reopens.
        flash_light.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                capture_view?.setFlashMode(FLASH_AUTO)
            } else {
                capture_view?.setFlashMode(FLASH_OFF)
            }

        }
        flash_light.show()

        capture_view?.onResume()
        if (hasPermission) {
            if (flash_light.isChecked) {
                capture_view?.setFlashMode(FLASH_AUTO)
            } else {
                capture_view?.setFlashMode(FLASH_OFF)
            }
        }
        capture_view?.startScanning()
    }

    private fun initPermission() {
        // All four permissions must be granted; if any single one is missing, the explanation
        // dialog is shown, even when the camera permission itself is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true
            initCameraView()
        } else {
            hasPermission = false
            showAuthDialog()
        }
    }

    /**
     * Cancelling opens a second blocking dialog that finishes the screen; confirming opens the
     * system prompt for all four permissions, whose grant starts the camera and whose denial shows
     * the same blocking dialog.
     */
    private fun showAuthDialog() {
        CommonDialogBuilder(this)
                .setTitle("权限申请")
                .setMessage("“Your车”需要相机权限以便正常使用相机功能。")
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setNegativeText("取消")
                .setNegativeListener(View.OnClickListener {
                    CommonDialogBuilder(this@ScanCaptureActivity)
                            .setMessage("缺少必要的权限，无法录制视频或拍照")
                            .setGravity(Gravity.CENTER)
                            .setCancelable(false)
                            .singleButton()
                            .setPositiveListener(View.OnClickListener { finish() })
                            .build().show()
                })
                .setPositiveText("去授权")
                .setPositiveListener(View.OnClickListener {
                    // Without this flag, the resume after the prompt would find the permissions
                    // still missing and open the explanation dialog again alongside the denial
                    // dialog.
                    asking = true
                    PermissionRequest
                            .request(this@ScanCaptureActivity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO)
                            .check(PermissionGrantedListener {
                                hasPermission = true
                                initCameraView()
                            }, PermissionDeniedListener { _ ->
                                hasPermission = false
                                CommonDialogBuilder(this@ScanCaptureActivity)
                                        .setMessage("缺少必要的权限，无法录制视频或拍照")
                                        .setGravity(Gravity.CENTER)
                                        .setCancelable(false)
                                        .singleButton()
                                        .setPositiveListener(View.OnClickListener { finish() })
                                        .build().show()

                            })

                })
                .build().show()
    }
}
