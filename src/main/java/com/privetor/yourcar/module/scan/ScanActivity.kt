/*
 * Shows a photo whose local path arrives in the intent, uploads a compressed copy through
 * QiniuUploader, then sends the uploaded URL with the last known location to the pic-user endpoint
 * for recognition. Control runs initView, then uploadPic, then the upload's onSuccess, then
 * recognizeImg, and on a non-empty reply opens PlateOcrResultActivity and finishes. A missing path
 * or a failed upload shows a toast and closes the screen after a short delay.
 */
package com.privetor.yourcar.module.scan

import android.os.Bundle
import android.os.Handler
import android.util.Base64
import app.util.clickWithTrigger as setClickListener
import app.util.show
import app.util2.ApiResult
import app.util2.LocationHelper
import app.util2.JsonUtils
import app.util2.LegacyCallback
import app.util2.QiniuUploader
import app.util2.loader
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.module.post_moment.PlateOcrResultActivity
import com.privetor.yourcar.module.post_moment.data.CarInfo
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_scan.*
import com.privetor.http.HttpUtil
import org.jetbrains.anko.startActivity
import top.zibin.luban.Luban

class ScanActivity : BaseActivity() {

    /**
     * Local path from the intent; it is passed on unchanged to the result screen as "img_path",
     * not the uploaded URL.
     */
    private var image_path = ""

    override fun getLayoutId(): Int = R.layout.activity_scan

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.hideToolbar()
        iv_scan_back.setClickListener { finish() }
        // A missing extra becomes "" so the single isEmpty check below covers both absent and
        // empty paths.
        image_path = (intent.getStringExtra(IMG_PATH_KEY)) ?: ""
        if (image_path.isEmpty()) {
            showToast("图片未传递")
            // The one-second delay lets the toast appear before the screen closes; return stops
            // the load and upload from running on an empty path.
            Handler().postDelayed({ finish() }, 1000)
            return
        }

        iv_scan_img.loader().load(image_path)
        uploadPic(image_path)
    }

    private fun recognizeImg(imgUrl: String) {
        // Coordinates come from LocationHelper.latestLocation and may be null when no fix has been
        // recorded yet.
        HttpUtil.Builder("api/app/v1/pic-user")
                .param("lng", LocationHelper.latestLocation?.longitude)
                .param("lat", LocationHelper.latestLocation?.latitude)
                .param("car_pic", imgUrl)
                .obPost()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { ApiResult(it) }
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    hideLoading()
                    // With empty data, loading is hidden but the screen stays open with the scan
                    // view showing and no message.
                    if (it.data.isNotEmpty()) {
                        val carInfo = JsonUtils.fromJson(it.data, CarInfo::class.java)
                        startActivity<PlateOcrResultActivity>("car_info" to carInfo, "img_path" to image_path)
                        finish()
                    }
                }, {
                    // Any failure in the chain, including the ApiResult mapping, ends here with
                    // the same network toast.
                    hideLoading()
                    showToast("网络连接已断开")
                })

    }

    private fun uploadPic(imagePath: String) {
        //压缩
        val cameraPath = Luban.with(this)
                .ignoreBy(512)
                .get(imagePath).path
        QiniuUploader.uploadFile(this,
                this,
                File(cameraPath), object : LegacyCallback {
            override fun onSuccess(json: String) {
                val domain = JsonUtils.getString(json, "domain")
                val key = JsonUtils.getString(json, "pic")
                // Domain and key are joined with no separator, so the slash between them must
                // already be in one of the two values.
                val path = domain + key
                // The scan view is shown only once the upload succeeds and stays up while
                // recognition runs.
                scan_view.show()
                recognizeImg(path)
            }

            override fun onFailure(e: IOException) {
                showToast("图片上传失败")
                Handler().postDelayed({ finish() }, 500)
            }

            override fun onProgress(percent: Float) {

            }
        })
    }

    private fun img2Base64(path: String): String {
        if (path.isEmpty()) return ""
        var inputStream: FileInputStream? = null
        try {
            inputStream = FileInputStream(path)
            val data = ByteArray(inputStream.available())
            inputStream.read(data)
            ////base64处理
            return Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
            }

        }
        return ""
    }

    companion object {
        /**
         * Same key as the literal "img_path" that ScanCaptureActivity puts in the intent.
         */
        const val IMG_PATH_KEY = "img_path"
    }
}
