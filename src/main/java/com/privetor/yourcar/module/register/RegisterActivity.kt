/*
 * Collects a new user's avatar, nickname, gender and birthday, and registers them with a POST to
 * the register endpoint. The avatar can be taken with the camera or picked from the gallery and
 * cropped; its local path is kept in headPic. Picking the birthday fills birthday. Every input
 * change calls changeButton, which recolors the save button from checkInput. Saving first uploads
 * the avatar when one is set, adds the returned URL to the form and then submits it. A successful
 * response stores the user info, returns RESULT_OK and closes the screen.
 */
package com.privetor.yourcar.module.register

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util.StringUtil
import app.permission.PermissionDeniedListener
import app.permission.PermissionGrantedListener
import app.permission.PermissionRequest
import app.util.startActivityResult
import com.library.result.ResultRequest
import app.util.applySchedulersWithLoading
import app.util.choose
import app.util.colorOf as getColorRes
import app.util.getString2
import app.util.onTextChanged
import app.util2.ApiResult
import app.util2.GlideImageLoader
import app.util2.LegacyCallback
import app.util2.QiniuUploader
import app.util2.UserInfo
import app.util2.ZhugeTracker
import app.util2.loader
import app.widgets.actionsheet.ActionSheetDialog as BottomSheetDialogPlus
import com.privetor.yourcar.widgets.TakePhotoActivity
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.kotlin.bindUntilEvent
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_rigister.*
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RegisterActivity : BaseActivity() {

    /**
     * Local file path of the chosen avatar, returned by the crop or camera screen; null until the
     * user picks one, and then no upload happens.
     */
    private var headPic: String? = null
    /**
     * Birthday as yyyy-MM-dd from the date picker; while still null it is sent as an empty string.
     */
    private var birthday: String? = null

    /**
     * Stateless singleton listener that only records an analytics event when the nickname field is
     * tapped.
     */
    private object NickNameClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            ZhugeTracker.track("注册相关", "昵称设置")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_rigister

    /**
     * Shows whether the form is valid without any toasts: gradient background when checkInput()
     * passes, grey otherwise.
     */
    private fun changeButton() {
        if (checkInput()) {
            tv_save.setBackgroundResource(R.drawable.bg_gradient_f600_f9e3)
        } else {
            tv_save.setBackgroundResource(R.color.c_cccccc)
        }
    }

    /**
     * 提交用户信息
     */
    private fun commitUserInfo() {
        // The nickname is added only when non-empty, sex is "1" for male and "2" otherwise, and
        // missing birthday or mobile become empty strings.
        val map = HashMap<String, String>()
        val nickName = et_nick_name.text.toString()
        if (StringUtil.isNotEmpty(nickName)) {
            map["nickname"] = nickName
        }
        map["sex"] = rb_male.isChecked.choose("1", "2")
        map["birthday"] = birthday ?: ""
        map["mobile"] = UserInfo.mobile ?: ""


        // Local function so the no-avatar path and the upload-success callback share one request;
        // it captures this activity for toasts, results and finish().
        fun submit(params: Map<String, String>) {
            showLoading("保存中")
            val observable = HttpUtil.Builder("api/app/v1/register")
                    .params(params)
                    .obPost()
            // Binding to DESTROY disposes the request if the screen is destroyed first, so the
            // callbacks never touch a dead activity.
            observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                    .applySchedulersWithLoading(loadingDialog)
                    .subscribe(object : Consumer<String> {
                        override fun accept(t: String) {
                            val result = ApiResult(t)
                            // When showFailureToast returns false the response is treated as
                            // failed and the screen stays open for another try.
                            if (!result.showFailureToast(this@RegisterActivity)) {
                                return
                            }
                            //注册保存
                            ZhugeTracker.track("注册相关", "注册保存")
                            UserInfo.saveUserInfo(result.data)
                            showToast("注册成功")
                            // RESULT_OK tells the caller that registration finished and user info
                            // has been saved.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            showToast("网络开小差儿")
                            t.printStackTrace()
                        }
                    })
        }

        // Without an avatar the form is submitted right away and the upload step is skipped.
        if (StringUtil.isEmpty(headPic)) {
            submit(map)
            return
        }

        //上传头像
        val headIcon = File(headPic!!)
        // The path may point to a file removed since it was cropped; in that case nothing is sent.
        if (!headIcon.exists()) {
            showToast("头像文件不存在")
            return
        }
        showLoading("上传中")
        QiniuUploader.uploadFile(this, this, headIcon, object : LegacyCallback {
            override fun onSuccess(result: String) {
                // The avatar URL is built by joining the "domain" and "pic" fields of the upload
                // response, e.g. a domain ending in "/" plus "a.jpg".
                map["avatar"] = result.getString2("domain") + result.getString2("pic")
                submit(map)
            }

            override fun onProgress(progress: Float) {

            }

            // On upload failure the loading dialog must be hidden here, because submit() never
            // runs to clear it.
            override fun onFailure(e: IOException) {
                showToast("图片上传失败")
                hideLoading()
            }
        })

    }

    /**
     * Opens the gallery for exactly one image; the path comes back through onActivityResult under
     * REQUEST_PICK_PHOTO.
     */
    private fun selectedPic() {
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(1)
                .imageEngine(GlideImageLoader())
                .thumbnailScale(0.85f)
                .showSingleMediaType(true)
                .forResult(REQUEST_PICK_PHOTO)
    }

    companion object {
        const val REQUEST_PICK_PHOTO = 1
    }

    /**
     * Only a confirmed gallery pick is handled; the first selected path is sent on to the crop
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            val result = Matisse.obtainPathResult(data!!)
            if (result.isNotEmpty()) {
                val pic = result[0]
                editPic(pic)
            }
        }
    }

    /**
     * Opens EditHeadActivity with the picked path under "pic" and accepts its "result" extra; an
     * empty result, such as a cancelled edit, leaves the avatar unchanged.
     */
    private fun editPic(pic: String) {
        startActivityResult<EditHeadActivity>("pic" to pic)
                .start {
                    val result = it.getStringExtra("result")
                    if (StringUtil.isEmpty(result)) {
                        return@start
                    }
                    setHeadPic(result!!)
                }
    }

    /**
     * Shared end point for the camera and gallery paths: shows the preview with the default avatar
     * as placeholder and error image, then stores the path.
     */
    private fun setHeadPic(pic: String) {
        ZhugeTracker.track("注册相关", "头像确认")
        edit_profile_avatar.loader()
                .thumbnail()
                .setErrorResource(R.drawable.avatar_default)
                .placeholder(R.drawable.avatar_default)
                .load(pic)
        headPic = pic
        changeButton()
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        edit_profile_avatar.setOnClickListener {
            ZhugeTracker.track("注册相关", "头像设置")
            // The camera and both storage permissions must be granted before the photo source
            // sheet is shown; if any is denied, only a toast is shown.
            PermissionRequest
                    .request(this,
                            Manifest.permission.CAMERA
                            , Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check(object : PermissionGrantedListener {
                        override fun onGranted() {
                            BottomSheetDialogPlus(this@RegisterActivity)
                                    .builder()
                                    .addSheetItem("拍照") {
                                        Intent(
                                                this@RegisterActivity
                                                , TakePhotoActivity::class.java).apply {
                                            // need_clip asks the camera screen to crop the photo;
                                            // its "result" extra carries the final path back to
                                            // setHeadPic.
                                            putExtra("need_clip", true)
                                            ResultRequest.of(this@RegisterActivity, this)
                                                    .start {
                                                        val pic = it.getStringExtra("result")
                                                        if (pic.isNullOrEmpty()) {
                                                            return@start
                                                        }
                                                        setHeadPic(pic!!)
                                                    }
                                        }
                                    }
                                    .addSheetItem("从相册选择") {
                                        selectedPic()
                                    }
                                    .show()

                        }
                    }, object : PermissionDeniedListener {
                        override fun onDenied(deniedPermissions: MutableList<String>) {
                            showToast("需要摄像头和存储权限")
                        }

                    })
        }

        ll_birthday.setOnClickListener {
            ZhugeTracker.track("注册相关", "生日设置")
            KeyboardUtils.hideSoftInput(this)
            // The picker range runs from 70 years ago to 18 years ago, keeping today's month and
            // day; if the current year is Y, only years Y-70 to Y-18 can be chosen.
            val begingcalendar = Calendar.getInstance(Locale.CHINA)
            begingcalendar.set(Calendar.YEAR, begingcalendar.get(Calendar.YEAR) - 70)
            val endcalendar = Calendar.getInstance()
            endcalendar.set(Calendar.YEAR, endcalendar.get(Calendar.YEAR) - 18)
            val builder = TimePickerBuilder(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {//选中事件回调
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    // The label shows the formatted date followed by the Chinese zodiac sign that
                    // TimeUtils derives from it, while only the yyyy-MM-dd part is submitted.
                    val lunarStr = TimeUtils.getChineseZodiac(date)
                    val str = sdf.format(date)
                    birthday = str
                    tv_birthday.text = "${str}(${lunarStr})"
                    changeButton()
                    ZhugeTracker.track("注册相关", "生日确认")
                }
            })
                    .setTitleText("请选择出生年月日")
                    .setTitleColor(this@RegisterActivity.getColorRes(R.color.text2))
                    .setSubmitColor(this@RegisterActivity.getColorRes(R.color.colorAccent))
                    .setRangDate(begingcalendar, endcalendar)
            val calendar = Calendar.getInstance(Locale.CHINA)
            // Calendar months are zero-based, so month 0 opens the picker on January 1 of that
            // year as its initial value.
            calendar.set(1995, 0, 1)
            builder.setDate(calendar)
                    .setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                    .build()
                    .show()
        }

        // Any gender change records which option was chosen and re-checks the form.
        rg_group.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_male) {
                ZhugeTracker.track("注册相关", "性别设置【男】")
            } else {
                ZhugeTracker.track("注册相关", "性别设置【女】")
            }
            changeButton()
        }

        //设置性别按钮大小
        rb_male.compoundDrawables[0].setBounds(0, 0, SizeUtils.dp2px(14f), SizeUtils.dp2px(14f))
        rb_female.compoundDrawables[0].setBounds(0, 0, SizeUtils.dp2px(14f), SizeUtils.dp2px(14f))

        et_nick_name onTextChanged {
            afterTextChanged { changeButton() }
        }
        et_nick_name.setOnClickListener(NickNameClickListener)
        tv_save.setOnClickListener {
            // Passing true lets checkInput show the reason for a block as a toast; changeButton
            // calls it silently.
            if (!checkInput(true)) {
                return@setOnClickListener
            }
            commitUserInfo()
        }
    }

    /**
     * Only gender is required: the check fails when neither radio button is checked, and nickname,
     * birthday and avatar are optional.
     */
    private fun checkInput(toast: Boolean = false): Boolean {

        // Messages are shown only when toast is true, so the same checks can run quietly on every
        // input change.
        fun showMessage(message: String) {
            if (toast) {
                showToast(message)
            }
        }

        if (!rb_female.isChecked && !rb_male.isChecked) {
            showMessage("请选择性别")
            return false
        }

        return true
    }
}
