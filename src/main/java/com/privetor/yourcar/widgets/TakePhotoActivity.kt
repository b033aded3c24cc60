/*
 * Lets the user take a photo with the camera view or pick images from the album, then hands the
 * outcome back to the calling screen through setResult. A captured photo is rotated, mirrored when
 * the front camera is active, shown in the preview panel and written to a file, and that file's
 * location is stored in path. A single album pick is previewed and its resolved location is stored
 * in the same field. Confirming returns path as "result", either directly or after a pass through
 * EditHeadActivity when need_clip is set. Picking several album images instead uploads each one,
 * collects the URLs in qnList and, once every upload has finished, returns them from handleMessage
 * as "result_list".
 */
package com.privetor.yourcar.widgets

import android.app.Activity
import com.library.result.ActivityResultCallback
import com.library.result.ResultRequest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util2.FilePathResolver
import app.util2.GlideImageLoader
import app.util2.JsonUtils
import app.util2.LegacyCallback
import app.util2.QiniuUploader
import com.privetor.yourcar.module.register.EditHeadActivity
import app.util.clickWithTrigger as clickWithDelay
import app.util.hide
import app.util.show
import app.util.toJson
import com.bumptech.glide.Glide
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.fotoapparat.result.transformer.scaled
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.result.BitmapPhoto
import kotlinx.android.synthetic.main.layout_take_photo.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class TakePhotoActivity : BaseActivity(), Handler.Callback {
    /**
     * False means the back camera is active; onTakePhoto reads this flag to decide whether to
     * mirror the captured bitmap.
     */
    private var front = false
    private var curBitmap: Bitmap? = null
    /**
     * Read from the "need_clip" extra; when true, confirming sends the picture to EditHeadActivity
     * before returning.
     */
    var need_clip = false
    private val REQUEST_ALBUM_CODE: Int = 1
    /**
     * Local file path of the picture waiting for confirmation; it stays empty until savePhoto runs
     * or a single album image resolves.
     */
    var path: String = ""
    /**
     * Upper bound for album selection, read from the "max_num" extra with a default of 1.
     */
    var max_num_select = 1
    /**
     * The handler is bound to this activity as its callback, so IMG_UPLOAD_DONE ends up in
     * handleMessage below.
     */
    private val handler: Handler = Handler(this)
    /**
     * Holds only successful uploads, so with one failure out of three images it ends with two
     * URLs.
     */
    private val qnList = arrayListOf<String>()
    private val IMG_UPLOAD_DONE = 2

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.getToolbar()?.hide()
        need_clip = intent?.getBooleanExtra("need_clip", false) ?: false
        max_num_select = intent?.getIntExtra("max_num", 1) ?: 1
        initIcons()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_take_photo
    }

    private fun initIcons() {
        flash_light.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                camera_view.openFlash()
            } else {
                camera_view.closeFlash()
            }
        }

        ic_album.setOnClickListener {
            Matisse.from(this)
                    .choose(MimeType.ofImage(), false)
                    .countable(true)
                    .maxSelectable(max_num_select)
                    .imageEngine(GlideImageLoader())
                    .thumbnailScale(0.85f)
                    .showSingleMediaType(true)
                    .forResult(REQUEST_ALBUM_CODE)
        }

        ic_switch.setOnClickListener {
            // The flag is flipped before switching so that it already matches the new camera by
            // the time the next capture is taken.
            front = !front
            camera_view.fotoapparat.switchTo(
                    if (!front) back() else front(),
                    camera_view.configuration
            )
        }

        take_photo.setOnClickListener {
            val photoResult = camera_view.takePicture()
            // The capture is scaled by a factor of 0.25, so a 4000x3000 frame becomes a 1000x750
            // bitmap.
            val result = photoResult.toBitmap(scaled(0.25f))
            result.whenAvailable {
                // Once the bitmap is ready, the flash is switched off and the toggle is unchecked,
                // so the preview and the next capture both start without flash.
                camera_view.closeFlash()
                onTakePhoto(it)
                flash_light.isChecked = false
            }
        }

        // Sends whatever path currently holds, whether it was set by savePhoto or by a single
        // album pick.
        take_photo_sure.setOnClickListener { uploadImg(path) }

        camera_back.clickWithDelay { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_ALBUM_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                val list = Matisse.obtainResult(data)
                camera_view.stopCamera()
                ic_group.hide()
                // Only more than one selected image takes the upload branch; exactly one goes to
                // the preview branch instead.
                if (!list.isEmpty() && list.size > 1) {
                    showLoading()
                    // counts finished uploads, successful or not
                    var index = 0
                    // Every branch, whether unresolved, success or failure, increments index once,
                    // so index reaches list.size exactly once and IMG_UPLOAD_DONE is sent a single
                    // time; with three images and one failure, index still reaches 3.
                    for (uri in list) {
                        // an image whose file path cannot be resolved counts as finished, like a
                        // failed upload
                        val filePath = FilePathResolver.resolvePath(this, uri)
                        if (filePath == null) {
                            index++
                            if (index == list.size) handler.sendEmptyMessage(IMG_UPLOAD_DONE)
                            continue
                        }
                        val file = File(filePath)
                        QiniuUploader.uploadFile(this, this, file, object : LegacyCallback {
                            override fun onSuccess(json: String) {
                                // Joins the response's domain and pic values directly, with no
                                // separator added between them.
                                val fullUrl = StringBuilder().apply {
                                    append(JsonUtils.getString(json, "domain"))
                                    append(JsonUtils.getString(json, "pic"))
                                }.toString()
                                qnList.add(fullUrl)
                                index++
                                if (index == list.size) handler.sendEmptyMessage(IMG_UPLOAD_DONE)
                            }

                            override fun onProgress(progress: Float) {}

                            override fun onFailure(e: IOException) {
                                toast("图片上传失败")
                                index++
                                if (index == list.size) handler.sendEmptyMessage(IMG_UPLOAD_DONE)
                            }

                        })
                    }

                } else {
                    camera_view.stopCamera()
                    val uri = list[0]
                    ll_preview.show()
                    photo_preview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    ic_group.hide()
                    take_photo.hide()
                    take_photo_sure.show()
                    Glide.with(this).load(uri).into(photo_preview)
                    // If the uri cannot be resolved, path becomes empty rather than null, so
                    // confirming still calls uploadImg with an empty string.
                    path = FilePathResolver.resolvePath(this@TakePhotoActivity, uri) ?: ""
                }
            }
        }
    }

    override fun onBackPressed() {
        // While a preview is showing, back discards it and returns to the live camera with its
        // controls instead of leaving the screen.
        if (ll_preview.visibility == View.VISIBLE) {
            ll_preview.hide()
            camera_view.startCamera()
            ic_group.show()
            take_photo.show()
            take_photo_sure.hide()
        } else {
            camera_view.stopCamera()
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        camera_view.startCamera()
    }

    override fun onStop() {
        super.onStop()
        camera_view.stopCamera()
    }

    private fun uploadImg(path: String?) {
        // A null path returns without setting any result or finishing the activity.
        if (path == null) return
        if (need_clip) {
            val intent = Intent(this, EditHeadActivity::class.java)
            intent.putExtra("pic", path)
            // The value EditHeadActivity returns under "result" is forwarded to the caller under
            // the same key, and this activity then finishes.
            ResultRequest.of(this@TakePhotoActivity, intent)
                    .start(object : ActivityResultCallback {
                        override fun onResult(data: Intent) {
                            val result = data.getStringExtra("result")
                            val re = Intent()
                            re.putExtra("result", result)
                            setResult(Activity.RESULT_OK, re)
                            finish()
                        }
                    })
        } else {
            val intent = Intent()
            intent.putExtra("result", path)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The file name is the external files directory path followed directly by the current
     * milliseconds and ".png". Any exception raised while writing is caught here, and path keeps
     * the new name either way.
     */
    private fun savePhoto(bitmap: Bitmap?) {
        val dir = Environment.getDataDirectory()
        val file = getExternalFilesDir(dir.absolutePath)
        path = file?.absolutePath + System.currentTimeMillis().toString() + ".png"
        if (bitmap != null) {
            try {
                val myCaptureFile = File(path)
                myCaptureFile.createNewFile()
                val bos = FileOutputStream(myCaptureFile)
                bos.write(compress(bitmap).toByteArray())
                bos.flush()
                bos.close()
                return
            } catch (ex: Exception) {
            }
        }
    }


    /**
     * Copies the bitmap with an identity matrix and encodes the copy as JPEG at quality 30 into
     * memory; savePhoto writes those bytes to disk.
     */
    private fun compress(bitmap: Bitmap): ByteArrayOutputStream {
        val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                bitmap.height, Matrix(), true)
        val baos = ByteArrayOutputStream()
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos)
        return baos
    }

    private fun onTakePhoto(photo: BitmapPhoto?) {
        val source = photo ?: return
        val matrix = Matrix()
        // Rotating by the negative rotationDegrees undoes the sensor orientation, so a reported 90
        // becomes a rotation of -90.
        matrix.setRotate((-source.rotationDegrees).toFloat())
        if (front) {
            // Applied after the rotation, this mirrors front-camera shots horizontally so they
            // match what the preview showed.
            matrix.postScale(-1f, 1f)
        }
        curBitmap = Bitmap.createBitmap(source.bitmap, 0, 0, source.bitmap.getWidth(), source.bitmap.getHeight(), matrix, true)
        camera_view.stopCamera()
        ll_preview.show()
        ic_group.hide()
        take_photo.hide()
        take_photo_sure.show()
        photo_preview.setImageBitmap(curBitmap)
        // Saving last means path points to the file of the bitmap just shown once the user
        // confirms.
        savePhoto(curBitmap)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == IMG_UPLOAD_DONE) {
            hideLoading()
            val map = hashMapOf<String, String>()
            // qnList is serialized to JSON, stored under "images", and that map is serialized
            // again into the single "result_list" extra.
            map["images"] = toJson(qnList).toString()
            val re = Intent()
            re.putExtra("result_list", toJson(map).toString())
            setResult(Activity.RESULT_OK, re)
            this.finish()
        }
        // Returning false reports the message as unhandled even after the activity has finished.
        return false
    }
}
