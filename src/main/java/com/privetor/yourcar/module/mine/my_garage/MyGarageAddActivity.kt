/*
 * Lets the user add a car to their garage, or resubmit an existing one, by picking a car photo, a
 * license photo and a brand and series, then submitting them for certification. Photos from the
 * camera screen or the Matisse album picker are compressed with Luban into local paths. The remote
 * URLs live in separate fields, filled either by upload or from a GarageItem passed in the launch
 * intent. On confirmation a DialogQueue runs the car upload, then the license upload, then the
 * add-car request, and each step moves on only when the previous one calls processNext. A
 * non-empty car_id marks edit mode and changes both validation and the request parameters.
 */
package com.privetor.yourcar.module.mine.my_garage

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.action.empty.EmptyHolder
import app.util2.DialogQueue as ActionQueue
import app.util2.CommonDialogBuilder
import app.util2.log
import app.util2.FilePathResolver
import app.util2.GlideImageLoader
import app.util2.JsonUtils
import app.util2.QiniuUploader
import app.util2.UrlConfig
import app.util2.WindowHelper
import app.util2.loader
import com.privetor.yourcar.module.mine.my_garage.data.GarageItem
import app.util.HtmlUtils
import app.util.applySchedulersWithLoading
import app.util.hide
import app.util.show
import app.util2.ZhugeTracker.track as trackEvent
import app.widgets.actionsheet.ActionSheetDialog
import com.privetor.yourcar.widgets.TakePhotoActivity
import com.privetor.yourcar.widgets.car_select.CarSelectActivity
import app.permission.PermissionRequest
import com.library.result.ResultRequest
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.ralrevel.qiniu_upload.data.UploadFile
import app.upload.UploadCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_my_garage_add.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException

class MyGarageAddActivity : BaseActivity() {

    companion object {
        /**
         * Intent key for an optional serialized GarageItem; when it is present the form is
         * prefilled and treated as an edit of that car.
         */
        const val EXTRA_GARAGE_INFO = "garage_info"
    }

    override fun getLayoutId() = R.layout.layout_my_garage_add

    /**
     * Id of the car being edited. It stays empty for a new car, which makes submit validation
     * check the local paths and leaves car_id out of the request.
     */
    private var car_id = ""
    /**
     * Remote URL of the license photo, set by a successful type 2 upload or copied from the
     * GarageItem; sent as vehicle_license_url.
     */
    private var license_pic = ""
    /**
     * Remote URL of the car photo, set by a type 1 upload or copied from the GarageItem; sent as
     * car_img_url.
     */
    private var car_pic = ""
    private var series_id = ""
    private var series_name = ""
    private var brand_id = ""
    private var brand_name = ""
    /**
     * Request codes that route Matisse album results in onActivityResult to the car slot or the
     * license slot.
     */
    private val REQUEST_ALBUM_CAR_CODE = 1
    private val REQUEST_ALBUM_LICENSE_CODE = 2
    /**
     * Compressed local paths of newly picked photos; a non-empty value makes the submit queue
     * upload that photo before sending the request.
     */
    private var license_pic_local = ""
    private var car_pic_local = ""
    /**
     * Recreated on every showLicenseDialog call, so it refers to the most recent popup.
     */
    private lateinit var popupWindow: PopupWindow
    /**
     * Counts taps on the license area. While it is zero, a tap only shows the explanatory popup,
     * so the picker opens from the second tap on.
     */
    private var licenseClickCount = 0

    /**
     * Uploads one local image through QiniuUploader and reports success or failure through
     * onResult; type 1 stores the resulting URL in car_pic and type 2 in license_pic.
     */
    private fun uploadImg(path: String?, type: Int, onResult: (Boolean) -> Unit) {
        if (path == null) return

        val file = UploadFile(File(path), 1, 1, 2)

        QiniuUploader.instance.upload(file, object : UploadCallback() {

            override fun onSuccess(json: String) {
                // The remote URL is the JSON domain field followed by the pic field, e.g. domain
                // "d/" and pic "a.jpg" give "d/a.jpg".
                val filePath = JsonUtils.getString(
                    json,
                    "domain"
                ) + JsonUtils.getString(
                    json,
                    "pic"
                )

                // Any type other than 1 or 2 stores nothing but still reports success.
                when (type) {
                    1 -> {
                        car_pic = filePath
                    }
                    2 -> {
                        license_pic = filePath
                    }
                }
                onResult(true)
            }

            override fun onError(e: IOException) {
                // Failure only reports false; car_pic and license_pic keep their previous values.
                onResult(false)
            }

            override fun onProgress(progress: Float) {}
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        toolbarView?.setTitle("我的车库")

        // The tip is HTML from config and replaces the layout's default text only when non-empty.
        if (UrlConfig.Urls.addCarTip().isNotEmpty()) {
            add_car_tip.text = HtmlUtils.parse(UrlConfig.Urls.addCarTip())
        }

        my_garage_add_car.setOnClickListener {
            trackEvent("我的车库相关", "上传车头相片")
            // Camera and both storage permissions must be granted before the photo source sheet
            // appears; otherwise the second lambda shows a toast.
            PermissionRequest.request(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).check(
                {
                    ActionSheetDialog(this).builder()
                        .addSheetItem("拍照") {

                            val intent = Intent(this, TakePhotoActivity::class.java)

                            // The camera screen returns its file path in the "result" extra; an
                            // absent or empty path leaves the current photo untouched.
                            ResultRequest.of(this, intent)
                                .start { r ->
                                    r.getStringExtra("result")?.let { path ->
                                        if (path.isNotEmpty()) {
                                            // Luban compresses the shot into a new file, skipping
                                            // files under 512 KB, and the returned path becomes
                                            // the local car photo that submit will upload.
                                            car_pic_local = Luban.with(this)
                                                .ignoreBy(512)
                                                .get(path).path

                                            my_garage_img.loader().cornerRadius(dip(6).toFloat()).load(car_pic_local)
                                            // Hiding the placeholder container reveals the
                                            // preview, which is drawn with 6 dp rounded corners.
                                            my_garage_container.hide()
                                        }
                                    }
                                }
                        }.addSheetItem("从相册选择") {
                            // Single-image album pick with an in-picker camera option; the result
                            // arrives in onActivityResult under REQUEST_ALBUM_CAR_CODE.
                            Matisse.from(this)
                                .choose(MimeType.ofImage(), false)
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(GlideImageLoader())
                                .thumbnailScale(0.85f)
                                .capture(true)
                                .forResult(REQUEST_ALBUM_CAR_CODE)
                        }.show()

                }, {
                    showToast("需要摄像头和存储权限")
                })
        }

        my_garage_add_model.setOnClickListener {
            trackEvent("我的车库相关", "选择车型")
            // CarSelectActivity returns brand and series ids and names; missing extras become
            // empty strings, which later fail submit validation.
            ResultRequest.of(this, CarSelectActivity::class.java)
                .start {
                    brand_id = it.getStringExtra("brand_id") ?: ""
                    brand_name = it.getStringExtra("brand_name") ?: ""
                    series_id = it.getStringExtra("series_id") ?: ""
                    series_name = it.getStringExtra("series_name") ?: ""

                    // Shows the choice as brand·series, e.g. brand A and series B give "A·B".
                    tv_model.text = this@MyGarageAddActivity.brand_name + "·" + this@MyGarageAddActivity.series_name
                }
        }

        question.setOnClickListener {
            showLicenseDialog(this)
        }

        my_garage_add_license.setOnClickListener {
            if (licenseClickCount == 0) {
                showLicenseDialog(this)
                licenseClickCount++
                return@setOnClickListener
            }

            trackEvent("我的车库相关", "添加行驶证")
            PermissionRequest.request(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).check(
                {
                    ActionSheetDialog(this).builder()
                        .addSheetItem("拍照") {

                            val intent = Intent(this, TakePhotoActivity::class.java)

                            ResultRequest.of(this, intent)
                                .start { r ->
                                    r.getStringExtra("result")?.let { path ->
                                        if (path.isNotEmpty()) {
                                            // Compressed the same way as the car photo; the
                                            // preview swaps the upload prompt for the chosen
                                            // image, without rounded corners.
                                            license_pic_local = Luban.with(this)
                                                .ignoreBy(512)
                                                .get(path).path

                                            upload_license.hide()
                                            upload_done.show()
                                            upload_done.loader().load(license_pic_local)
                                        }
                                    }
                                }
                        }.addSheetItem("从相册选择") {
                            // The album result comes back in onActivityResult under
                            // REQUEST_ALBUM_LICENSE_CODE.
                            Matisse.from(this)
                                .choose(MimeType.ofImage(), false)
                                .countable(true)
                                .maxSelectable(1)
                                .imageEngine(GlideImageLoader())
                                .thumbnailScale(0.85f)
                                .capture(true)
                                .forResult(REQUEST_ALBUM_LICENSE_CODE)
                        }.show()
                }, {
                    showToast("需要摄像头和存储权限")
                })
        }

        my_garage_add_submit.setOnClickListener {
            trackEvent("我的车库相关", "去认证")
            // In edit mode the remote URLs must be present, either from the GarageItem or from an
            // earlier upload; for a new car the local paths must be present. Brand and series ids
            // are required in both cases. E.g. a new car with both photos picked but no model
            // chosen fails on brand_id.
            val hasPic = if (car_id.isNotEmpty()) {
                license_pic.isNotEmpty() && car_pic.isNotEmpty() && brand_id.isNotEmpty() && series_id.isNotEmpty()
            } else {
                license_pic_local.isNotEmpty() && car_pic_local.isNotEmpty() && brand_id.isNotEmpty() && series_id.isNotEmpty()
            }

            if (!hasPic) {
                showToast("请填写完整信息")
                return@setOnClickListener
            }

            // Uploads and submission start only after the user confirms this dialog.
            CommonDialogBuilder(this)
                .setTitle("提示")
                .setMessage("提交后如需修改需要重新进行认证，请您核对无误后点击“确认”进行提交。")
                .setPositiveListener {

                    trackEvent("我的车库相关", "去认证确定")
                    // Steps run strictly in order. Each upload step moves on only after a
                    // successful upload, so a failed upload shows a toast and the add-car request
                    // is not sent. A step with no new local photo moves on at once and keeps the
                    // existing remote URL.
                    ActionQueue()
                        .enqueue { queue ->
                            if (car_pic_local.length > 0) {
                                uploadImg(car_pic_local, 1) {
                                    if (it) {
                                        queue.processNext()
                                    } else {
                                        showToast("车辆图片上传失败")
                                    }
                                }
                            }else{
                                queue.processNext()
                            }
                        }
                        .enqueue { queue ->
                            if (license_pic_local.length > 0) {
                                uploadImg(license_pic_local, 2) {
                                    if (it) {
                                        queue.processNext()
                                    } else {
                                        showToast("行驶证图片上传失败")
                                    }
                                }
                            }else {
                                queue.processNext()
                            }
                        }.enqueue {
                            // Runs after both upload steps, so car_pic and license_pic already
                            // hold their remote URLs.
                            submitAddCarRequest()
                        }.start()
                }
                .build().show()
        }

        // Without this extra the screen stays in add mode with car_id empty.
        val garageInfo = intent?.getSerializableExtra(EXTRA_GARAGE_INFO) as? GarageItem
        garageInfo?.let {
            initGarageInfo(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, so any earlier photo stays in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_ALBUM_CAR_CODE -> {
                    data?.let { dataTemp ->
                        Matisse.obtainResult(dataTemp).forEach {
                            log(FilePathResolver.resolvePath(this, it))
                            FilePathResolver.resolvePath(this, it)?.let { t ->
                                if (t.isNotEmpty()) {
                                    // Compressed exactly like a camera shot, so both sources fill
                                    // the same local path field.
                                    car_pic_local = Luban.with(this)
                                        .ignoreBy(512)
                                        .get(t).path

                                    my_garage_img.loader().cornerRadius(dip(6).toFloat()).load(car_pic_local)
                                    my_garage_container.hide()
                                }
                            }
                        }
                    }
                }
                REQUEST_ALBUM_LICENSE_CODE -> {
                    data?.let { dataTemp ->
                        Matisse.obtainResult(dataTemp).forEach {
                            log(FilePathResolver.resolvePath(this, it))
                            FilePathResolver.resolvePath(this, it)?.let { t ->
                                if (t.isNotEmpty()) {
                                    // Same flow as the car branch, but it fills the license path
                                    // and the license preview.
                                    license_pic_local = Luban.with(this)
                                        .ignoreBy(512)
                                        .get(t).path

                                    upload_license.hide()
                                    upload_done.show()
                                    upload_done.loader().load(license_pic_local)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showLicenseDialog(activity: Activity) {
        val rootView =
            activity.layoutInflater.inflate(R.layout.pop_license_layout, null, false)
        val know = rootView.findViewById<TextView>(R.id.know)

        // A full-screen popup shown over the decor view; with focus and outside touches turned
        // off, the know button is what dismisses it.
        popupWindow = PopupWindow(
            rootView, ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        popupWindow.isFocusable = false
        popupWindow.isOutsideTouchable = false
        // 设置PopupWindow 消失监听器
        popupWindow.setOnDismissListener(PopupDismissListener(activity))
        popupWindow.update()
        // Dims the activity to 0.2 alpha; PopupDismissListener restores full alpha when the popup
        // is dismissed.
        WindowHelper.setWindowAlpha(activity, 0.2f)
        popupWindow.showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)

        know.setOnClickListener {
            popupWindow.dismiss()
        }
    }

    /**
     * Prefills the form from an existing car. Copying the image URLs into car_pic and license_pic
     * lets edit-mode validation pass without new uploads.
     */
    private fun initGarageInfo(info: GarageItem) {
        info.car_img_url?.let {
            if (it.isNotEmpty()) {
                my_garage_img.loader().cornerRadius(dip(6).toFloat()).load(info.car_img_url)
                my_garage_container.hide()

                car_pic = it
            }
        }

        info.vehicle_license_uri?.let {
            if (it.isNotEmpty()) {
                upload_license.hide()
                upload_done.show()
                upload_done.loader().load(info.vehicle_license_uri)

                license_pic = it
            }
        }

        car_id = info.id ?: ""
        series_id = info.series_id ?: ""
        brand_id = info.brand_id ?: ""
        // brand_name and series_name stay empty here, so the label shows car_name until the user
        // picks a model again.
        tv_model.text = info.car_name

        // Status 1 and 2 lock the form and show a status label; 3 and any other value keep it
        // editable with the submit label.
        when (info.certification_status) {
            1 -> {
                my_garage_add_submit.text = "认证中"
                setClickableBtnStatus(false)
            }
            2 -> {
                my_garage_add_submit.text = "已认证"
                setClickableBtnStatus(false)
            }
            3 -> {
                my_garage_add_submit.text = "去认证"
                setClickableBtnStatus(true)
            }
            else -> {
                my_garage_add_submit.text = "去认证"
                setClickableBtnStatus(true)
            }
        }
    }

    /**
     * Enables or disables the three pickers and the submit button together; the question icon
     * stays clickable.
     */
    private fun setClickableBtnStatus(status: Boolean) {
        my_garage_add_car.isEnabled = status
        my_garage_add_model.isEnabled = status
        my_garage_add_license.isEnabled = status
        my_garage_add_submit.isEnabled = status
        // The enabled state uses the gradient drawable and the disabled state a plain grey color
        // resource.
        my_garage_add_submit.background = getDrawable(if(status) R.drawable.bg_gradient_f600_f9e3 else R.color.c_cccccc)
    }

    private fun submitAddCarRequest() {
        // pic_space_type is always 1, and car_id is added only when editing, so a new-car request
        // carries five parameters and an edit carries six.
        val params = mapOf(
            "car_img_url" to car_pic,
            "series_id" to series_id,
            "vehicle_license_url" to license_pic,
            "brand_id" to brand_id,
            "pic_space_type" to 1.toString()
        ).run {
            if (car_id.isNotEmpty()) {
                plus("car_id" to car_id)
            } else
                this
        }

        // Sent as a GET with these parameters; AddCarResponseMapper wraps the raw response string.
        HttpUtil.Builder("api/app/v1/add-car")
            .params(params)
            .obGet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .applySchedulersWithLoading(loadingDialog)
            .map(AddCarResponseMapper)
            .subscribe({ response ->
                if (!response.showFailureToast(this)) return@subscribe

                // Reached only when showFailureToast returns true; the toast shows the server's
                // message.
                showToast(response.message)

                // Posts an empty event for any subscribers, then closes the screen 1000 ms later.
                EventBus.getDefault().post(EmptyHolder())
                Handler().postDelayed({
                    finish()
                }, 1000)

            }, {
                // Any request error, not only a lost connection, ends in this toast.
                showToast("网络连接已断开")
            })
    }
}
