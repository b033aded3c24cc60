/*
 * Edits the user's profile. It fills the form from a UserBasicInfo passed in the intent, lets the
 * user change avatar, gender, birthday and hometown through pickers, and posts every field to the
 * edit-user endpoint when the toolbar's done button is tapped. A new avatar comes from the camera
 * or the album, goes through an editing screen, is compressed with Luban and is uploaded with
 * QiniuUploader; only the returned URL is kept. The avatar, sex and region id fields are shared
 * state: handleData and the pickers write them and submitInfo reads them.
 */
package com.privetor.yourcar.module.mine

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.data.event.RefreshUserInfo
import com.privetor.yourcar.data.user_info.UserBasicInfo
import app.util2.ApiResult
import app.util2.UserInfo
import app.util2.log
import app.util2.FilePathResolver
import app.util2.GlideImageLoader
import app.util2.JsonUtils
import app.util2.QiniuUploader
import app.util2.LegacyCallback as UploadCallback
import app.util2.loader
import com.privetor.yourcar.module.register.EditHeadActivity
import app.util.applySchedulersWithLoading
import app.util.choose
import app.util.colorOf
import app.util.hideKeyboard
import app.util.putString
import app.widgets.actionsheet.ActionSheetDialog
import com.privetor.yourcar.widgets.TakePhotoActivity
import com.privetor.yourcar.widgets.pick_address.PickerAddress
import com.bigkoo.pickerview.builder.TimePickerBuilder
import app.permission.PermissionRequest
import com.library.result.ResultRequest
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import top.zibin.luban.Luban
import kotlinx.android.synthetic.main.layout_edit_profile.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 编辑个人资料
 */
class EditProfileActivity : BaseActivity() {

    /**
     * Holds the uploaded image URL sent as the avatar param. It stays empty unless handleData or a
     * successful upload sets it.
     */
    private var avatar = ""
    private var sex = "1" // 性别 1：男 2：女
    /**
     * Ids are kept as strings because they go straight into request params. The hometown picker
     * sets only prov_id and city_id, so dist_id keeps whatever handleData assigned.
     */
    private var prov_id = ""
    private var city_id = ""
    private var dist_id = ""
    private lateinit var tv_done: TextView

    override fun getLayoutId() = R.layout.layout_edit_profile

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("修改个人信息")

        // The button is added to the toolbar at runtime rather than taken from the layout, so it
        // exists only after this call.
        tv_done = addDoneBtn()
        tv_done.setOnClickListener {
            submitInfo()
        }

        //修改个人签名
        profile_signature.setOnTouchListener { v, event ->
            if (canVerticalScroll(profile_signature)) { //判断EditText是否可以滑动，可以滑动则让父控件不拦截事件
                // While the signature can scroll, the parent is told not to intercept, so a drag
                // scrolls the text instead of the page. On finger up, found through the masked
                // action so pointer bits are ignored, interception is restored. Returning false
                // leaves the event to the EditText itself.
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        edit_profile_avatar.setOnClickListener {
            hideKeyboard(profile_signature)

            // The sheet appears only after camera and storage permissions are granted. A denial
            // shows a toast and nothing else.
            PermissionRequest.request(this, Manifest.permission.CAMERA
                    , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).check({
                ActionSheetDialog(this).builder().addSheetItem("拍照") {
                    val intent = Intent(this, TakePhotoActivity::class.java)
                    intent.putExtra("need_clip", true)
                    // TakePhotoActivity returns its path under "result". A null or empty path is
                    // ignored; otherwise the image is compressed by Luban and its output path is
                    // uploaded.
                    ResultRequest.of(this, intent).start { data ->
                        val path = data.getStringExtra("result")
                        path?.let {
                            if (it.isNotEmpty()) {
                                val file = Luban.with(this).get(it)
                                uploadImg(file.path)
                            }
                        }
                    }
                }.addSheetItem("从相册选择") {
                    // Only one image may be picked. The result arrives in onActivityResult under
                    // REQUEST_ALBUM_CODE, not through ResultRequest.
                    Matisse
                            .from(this)
                            .choose(MimeType.ofImage(), false)
                            .countable(true)
                            .maxSelectable(1)
                            .imageEngine(GlideImageLoader())
                            .thumbnailScale(0.85f)
                            .capture(true)
                            .forResult(REQUEST_ALBUM_CODE)
                }.show()
            }, {
                showToast("需要摄像头和存储权限")
            })
        }

        //设置空点击事件
        ll_nick_name.setOnClickListener({})

        profile_gender.setOnClickListener {
            hideKeyboard(profile_signature)

            ActionSheetDialog(this).builder()
                    .addSheetItem("男") {
                        // The numeric code and the label are set together; submitInfo sends the
                        // code, not the label.
                        sex = "1"
                        profile_gender.tv_content.text = "男"
                    }.addSheetItem("女") {
                        sex = "2"
                        profile_gender.tv_content.text = "女"
                    }.show()
        }

        profile_birthday.setOnClickListener {
            hideKeyboard(profile_signature)

            // With current year Y, the range runs from 1 January of Y-70 to today's month and day
            // in Y-18, so picking a date under eighteen years ago is not possible.
            val startDate = Calendar.getInstance(Locale.CHINA)
            startDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) - 70)
            startDate.set(Calendar.MONTH, 0)
            startDate.set(Calendar.DATE, 1)

            val endDate = Calendar.getInstance(Locale.CHINA)
            endDate.set(Calendar.YEAR, endDate.get(Calendar.YEAR) - 18)

            TimePickerBuilder(this) { date, _ ->
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                // The birthday lives only in this label. submitInfo reads the text back, so this
                // yyyy-MM-dd form is what gets sent.
                profile_birthday.tv_content.text = simpleDateFormat.format(date)
            }.setTitleText("请选择出生年月日").isCyclic(true)
                    .setTitleColor(colorOf(R.color.text2))
                    .setSubmitColor(colorOf(R.color.c_ff6600)).setRangDate(startDate, endDate)
                    .setDecorView(window.decorView.findViewById<ViewGroup>(android.R.id.content))
                    .build().show()
        }


        profile_hometown.setOnClickListener {
            hideKeyboard(profile_signature)

            PickerAddress.show(this, object : PickerAddress.OnPickAddressResultCallback {
                override fun onResult(address: String, prov_id: String, city_id: String) {
                    profile_hometown.tv_content.text = address
                    this@EditProfileActivity.prov_id = prov_id
                    this@EditProfileActivity.city_id = city_id
                }
            })
        }

        // Runs after the listeners are set, so intent values replace the field defaults before any
        // user action.
        handleData()
    }

    private fun handleData() {
        // Without an "info" extra the form stays empty and the fields keep their defaults ("",
        // "1", "", "", "").
        val info = intent.getSerializableExtra("info") as UserBasicInfo?
        info?.let {
            edit_profile_avatar.loader().placeholder(R.drawable.head_default).roundImage().load(it.avatar)
            et_nick_name.setText(it.nickname)
            et_nick_name.setSelection(it.nickname?.length ?: 0)

            // The label shows 男 only when sex equals 1; any other value, including null, shows 女.
            profile_gender.tv_content.text = (it.sex == 1).choose("男", "女")
            profile_birthday.tv_content.text = it.birthday

            val sb = StringBuilder()
            // The province is followed by "-city". When both names are equal the city is dropped,
            // except for 吉林. For example, 吉林/吉林 gives "吉林-吉林", while two equal names other than 吉林
            // give just the province.
            sb.append(it.provName).append(
                    (it.provName == it.cityName && it.provName != "吉林").choose("", "-" + it.cityName)
            )
            profile_hometown.tv_content.text = sb

            profile_signature.setText(it.signature)
            profile_signature.setSelection(it.signature?.length ?: 0)

            // A missing avatar becomes "", a missing sex becomes "1" and missing ids become "0".
            avatar = it.avatar ?: ""
            sex = (it.sex ?: 1).toString()
            prov_id = (it.provId ?: 0).toString()
            city_id = (it.cityId ?: 0).toString()
            dist_id = (it.distId ?: 0).toString()
        }
    }

    private fun addDoneBtn(): TextView {
        val doneView = TextView(this)
        doneView.setTextColor(ContextCompat.getColor(doneView.context, R.color.c_ff6600))
        doneView.textSize = 16f
        doneView.text = "完成"

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        params.marginEnd = dip(16)

        // The cast throws if the toolbar view is absent or is not a RelativeLayout.
        val toolbar: RelativeLayout = toolbarView?.getToolbar() as RelativeLayout
        toolbar.addView(doneView, params)

        return doneView
    }


    private fun submitInfo() {
        // Every field is sent on each submit, read from the current widgets and fields, so
        // unchanged values are sent again. The request runs on io, and results arrive on the main
        // thread with a loading dialog. bindToLifecycle drops the subscription with the activity.
        HttpUtil.Builder("api/app/v1/edit-user")
                        .param("avatar", avatar)
                        .param("nickname", et_nick_name.text.toString())
                        .param("sex", sex)
                        .param("birthday", profile_birthday.tv_content.text.toString())
                        .param("prov_id", prov_id)
                        .param("city_id", city_id)
                        .param("dist_id", dist_id)
                        .param("signature", profile_signature.text.toString())
                        .obPost()
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .applySchedulersWithLoading(loadingDialog).bindToLifecycle(this)
                .map { ApiResult(it) }
                .subscribe(Consumer { result ->
                    if (!result.showFailureToast(this@EditProfileActivity)) return@Consumer

                    // Reached only when showFailureToast returns true. The new nickname and avatar
                    // are then stored locally so other screens can read them without a new
                    // request.
                    putString("user_nickname", et_nick_name.text.toString())
                    putString("user_avatar", avatar)
                    UserInfo.saveUserInfo(org.json.JSONObject().put("nickname", et_nick_name.text.toString()).put("avatar", avatar).toString())

                    showToast(result.message)
                    // Closing waits 1.5 seconds so the toast stays visible. The RefreshUserInfo
                    // event is posted at once, before the activity closes.
                    Handler().postDelayed({
                        finish()
                    }, 1500)

                    EventBus.getDefault().post(RefreshUserInfo())
                }, Consumer {
                    // Any error in the stream, not only a lost connection, shows this same toast.
                    showToast("网络连接已断开")
                })
    }

    /**
     * 判断 EditText 是否可以滚动
     *
     * @param et EditText
     * @return 是否可以垂直滚动
     */
    private fun canVerticalScroll(et: EditText): Boolean {
        //滚动的距离
        val scrollY = et.scrollY
        //控件内容的总高度
        val scrollRange = et.layout.height
        //控件实际显示的高度
        val scrollExtent = et.height - et.compoundPaddingTop - et.compoundPaddingBottom
        //控件内容总高度与实际显示高度的差值
        val scrollDifference = scrollRange - scrollExtent

        // A nonzero difference yields true when scrollY is above 0 or below difference-1. For
        // example, with content 300 px and visible height 200 px, the difference is 100 and
        // scrollY 0 gives true. Content shorter than the view, with difference -50 and scrollY 0,
        // gives false.
        return if (scrollDifference == 0) {
            false
        } else scrollY > 0 || scrollY < scrollDifference - 1
    }

    //选择照片的请求码
    private val REQUEST_ALBUM_CODE = 0x01

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only album results are handled here; camera results come back through ResultRequest.
        if (requestCode == REQUEST_ALBUM_CODE
                && resultCode == Activity.RESULT_OK
                && data != null) {
            val pathList = Matisse.obtainResult(data)

            // maxSelectable(1) means one URI is expected. Each resolved path goes to
            // EditHeadActivity, and its "result" path is compressed and uploaded just like the
            // camera path.
            for (uri in pathList) {
                log(FilePathResolver.resolvePath(this, uri))
                val pic = FilePathResolver.resolvePath(this, uri)
                val intent = Intent(this, EditHeadActivity::class.java)
                intent.putExtra("pic", pic)

                ResultRequest.of(this, intent)
                        .start({ result ->
                            val path = result.getStringExtra("result")
                            path?.let {
                                if (it.isNotEmpty()) {
                                    val file = Luban.with(this).get(it)
                                    uploadImg(file.path)
                                }
                            }
                        })
            }
        }
    }

    private fun uploadImg(path: String?) {
        // A null path returns without uploading.
        if (path == null) return

        QiniuUploader.uploadFile(this, this, File(path), object : UploadCallback {
            override fun onSuccess(json: String) {
                val domain = JsonUtils.getString(json, "domain")
                val pic = JsonUtils.getString(json, "pic")
                // The avatar URL is the returned domain joined directly with the picture path,
                // with no separator added. If either key is missing, the result depends on what
                // getString returns.
                avatar = domain + pic
                // avatar changes only on success. Progress and failure are ignored, so after a
                // failed upload the previous avatar is still the one submitted.
                edit_profile_avatar.loader().roundImage().load(avatar)
            }

            override fun onProgress(progress: Float) {}

            override fun onFailure(e: IOException) {
            }
        })
    }

}
