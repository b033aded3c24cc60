/*
 * Screen for filing an anonymous report about a target named by the "target_type" and "target_id"
 * extras, with optional text and images. Photos from the camera or album are compressed with Luban
 * and uploaded through QiniuUploader. The returned URL is added to report_images.list, which the
 * MomentView shows. That same list sets how many more images the pickers allow and is sent as JSON
 * on submit, together with the content and target fields. Submit is refused only when both the
 * text and the image list are empty.
 */
package com.privetor.yourcar.module.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.module.home.ImageActivity
import app.util.getString2
import app.util.json.typeToken
import app.util.toJson
import app.util2.ApiResult
import app.util2.log
import app.util2.FilePathResolver
import app.util2.GlideImageLoader
import app.util2.JsonUtils
import app.util2.LegacyCallback
import app.util2.QiniuUploader
import app.widgets.actionsheet.ActionSheetDialog
import com.privetor.yourcar.widgets.TakePhotoActivity
import com.privetor.yourcar.widgets.moment_view.MomentView
import com.google.gson.Gson
import app.permission.PermissionRequest
import com.library.result.ResultRequest
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_anonymous_report.*
import org.jetbrains.anko.startActivity
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException
import java.util.HashMap

class AnonymousReportActivity:BaseActivity() {
    override fun getLayoutId()= R.layout.layout_anonymous_report

    /**
     * Request code for the Matisse album picker; onActivityResult handles a result only when it
     * carries this code.
     */
    private val requestAlbumCode = 1  //相册
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("匿名举报")
        targetType=intent?.getStringExtra("target_type")?:""
        targetId=intent?.getStringExtra("target_id")?:""
        // If either extra is missing, the screen shows a toast and finishes one second later. The
        // listeners below are still attached in the meantime.
        if (targetId.isEmpty()||targetType.isEmpty()){
            showToast("举报类型或举报用户未传递")
            Handler().postDelayed({
                finish()
            },1000)
        }


         // Lets the EditText scroll inside a scrolling parent. While its text can scroll, the
         // parent is told not to intercept touches, and ACTION_UP hands control back. Returning
         // false leaves normal EditText handling in place.
         report_content.setOnTouchListener(object :View.OnTouchListener{
             override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                 if(canVerticalScroll(report_content)) {
                     v!!.getParent().requestDisallowInterceptTouchEvent(true)
                 }
                 // Masking with ACTION_MASK removes the pointer-index bits, so the check also
                 // holds for multi-touch events.
                 if ((event!!.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                     v!!.getParent().requestDisallowInterceptTouchEvent(false)
                 }
                 return false
             }

         })


        report_images.setListener(object :MomentView.MomentOnClickListener{
            override fun onAddClick() {
                // Both pickers require storage and camera permission; the second lambda runs when
                // permission is refused.
                PermissionRequest.request(this@AnonymousReportActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check({
                        ActionSheetDialog(this@AnonymousReportActivity).builder()
                                .addSheetItem("拍照") {
                                    val intent = Intent(this@AnonymousReportActivity, TakePhotoActivity::class.java)
                                    // Remaining capacity: for example, a max_num of 9 with 3
                                    // images already added leaves 6.
                                    intent.putExtra("max_num", report_images.max_num - report_images.list.size)//剩余接受的图片数量
                                    ResultRequest.of(this@AnonymousReportActivity, intent).start { intent: Intent ->
                                            val result = intent.getStringExtra("result")
                                            // A single "result" path is compressed and uploaded.
                                            // Otherwise a "result_list" JSON is read and its
                                            // entries are added to the list as they are, without
                                            // upload.
                                            if (result != null && result.isNotEmpty()) {
                                                //传过来的照片地址
                                                val file = Luban.with(this@AnonymousReportActivity).get(result)
                                                uploadImg(file.path)
                                            } else {
                                                val imgStr = intent.getStringExtra("result_list")
                                                if (imgStr == null || imgStr.isEmpty()) {
                                                    return@start
                                                }
                                                //传过来的列表
                                                val imagesJson = imgStr.getString2("images") ?: "[]"
                                                val imgList = Gson().fromJson<List<String>>(imagesJson, typeToken<List<String>>())
                                                report_images.list.addAll(imgList)
                                                report_images.adapter.notifyDataSetChanged()
                                            }
                                    }
                                }
                                .addSheetItem("从相册选择") {
                                    // Opens the album with the same remaining-capacity limit; the
                                    // picked items come back through onActivityResult.
                                    Matisse.from(this@AnonymousReportActivity)
                                            .choose(MimeType.ofImage(), false)
                                            .countable(true)
                                            .maxSelectable(report_images.max_num - report_images.list.size)
                                            .imageEngine(GlideImageLoader())
                                            .thumbnailScale(0.85f)
                                            .capture(true)
                                            .forResult(requestAlbumCode)
                                }
                                .show()
                }, {
                        showToast("需要摄像头和存储权限")
                })
            }

            override fun onItemClick(position: Int) {
                // Opens the full-screen viewer with the whole list, starting at the tapped index.
                startActivity<ImageActivity>("imgs" to report_images.list, "imgIndex" to position)
            }

            override fun onDeleteClick(position: Int) {
                // Removing the entry here also removes it from the img_urls sent on submit.
                report_images.list.removeAt(position)
            }

        })

        report_content.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Shows the current character count against 200; this code only displays the count
                // and does not limit input.
                report_content_length.setText("${report_content.text.toString().length}/200")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        report_submit.setOnClickListener({
            val content=report_content.text.toString()
            // Text alone or images alone are enough to submit; the report is refused only when
            // both are empty.
            if (content.length==0){
                if (report_images.list.isEmpty()){
                    showToast("未输入任何内容")
                    return@setOnClickListener
                }
            }
            val map = HashMap<String,String>().apply {
                // The URL list is sent as a single JSON string in the img_urls parameter.
                put("img_urls",report_images.list.toJson().toString())
                put("content",content)
                put("target_id",targetId)
                put("target_type",targetType)
            }
            // The request runs on the io scheduler, results are delivered on the main thread, and
            // the subscription is bound to this activity's lifecycle.
            HttpUtil.Builder("api/app/v1/report")
                    .params(map).obPost().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this@AnonymousReportActivity)
                    .map { ApiResult(it) }
                    .subscribe(Consumer {
                        // When showFailureToast returns false, the handler stops here, so no
                        // success toast is shown and the screen does not close.
                        if (!it.showFailureToast(this@AnonymousReportActivity)) {
                            return@Consumer
                        }
                        showToast("举报成功~")
                        Handler().postDelayed({
                           finish()
                        },1000)
                    }, Consumer {
                        // Every error from the request stream shows the same network message.
                        showToast("网络连接已断开")
                    })
        })
    }

    /**
     * Filled from the intent extras in initView and sent with the report; an empty string means
     * the extra was absent.
     */
    private var targetId:String=""
    private var targetType:String=""
    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the album result is handled here, because camera photos arrive through the
        // ResultRequest callback instead.
        if (requestCode == requestAlbumCode && resultCode == Activity.RESULT_OK && data != null) {
            // Each selected Uri is resolved to a file path; a Uri that resolves to null or empty
            // is skipped.
            Matisse.obtainResult(data).forEach {
                log(FilePathResolver.resolvePath(this@AnonymousReportActivity, it))
                //获取绝对路径
                val resolvePath = FilePathResolver.resolvePath(this@AnonymousReportActivity, it)
                if (!resolvePath.isNullOrEmpty()) {
                    val file = Luban.with(this@AnonymousReportActivity).get(resolvePath)
                    uploadImg(file.path)
                }
            }
        }
    }

    /**
     * 图片上传
     */
    private fun uploadImg(imgPath: String?) {
        // A null path is ignored, so no upload starts.
        if (imgPath == null) return
        QiniuUploader.uploadFile(this@AnonymousReportActivity, this, File(imgPath), object : LegacyCallback {
            override fun onSuccess(result: String) {
                //刷新列表页面
                val newImgUrl = JsonUtils.getString(result,"domain")+JsonUtils.getString(result,"pic")
                report_images.list.add( newImgUrl)
                report_images.adapter.notifyDataSetChanged()
            }
            override fun onProgress(percent: Float) {}
            // On failure nothing is added to the list.
            override fun onFailure(e: IOException) {}
        })
    }

    /**
     * Reports whether the text is taller than the visible area, comparing the layout height with
     * the view height minus the compound top and bottom padding.
     */
    private fun canVerticalScroll(editText: EditText): Boolean {
        val scrollY = editText.getScrollY()
        val scrollRange = editText.getLayout()
                .height
        val scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom()
        val scrollDifference = scrollRange - scrollExtent
        // When the layout height exactly equals the visible height, the text cannot scroll.
        if (scrollDifference == 0) {
            return false
        }
        // For example, a layout of 600 and a visible height of 400 give a difference of 200, so
        // scrollY 0 yields true because 0 < 199. Short text with a difference of -100 and scrollY
        // 0 yields false.
        return scrollY > 0 || scrollY < scrollDifference - 1
    }
}
