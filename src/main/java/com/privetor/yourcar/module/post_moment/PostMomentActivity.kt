/*
 * Lets the user compose a post (a "moment") with text, up to the MomentView's image limit or a
 * single video, an optional location and a couple of hashtag shortcuts, then submits it to the
 * post-moment endpoint. initView wires everything in a fixed order: it creates the toolbar Post
 * button, restores any saved draft, then loads media passed in by the camera screen and starts
 * locating, either at once or after a first-run guide is dismissed. Picked or captured files go
 * through uploadImg, which uploads them and then puts the returned URL either into the image grid
 * or into video_path. The two are kept exclusive, and checkPostState re-evaluates the Post button
 * after every change. On back press the draft can be kept in preferences under lastSaveKey as
 * JSON, and a successful post clears it.
 */
package com.privetor.yourcar.module.post_moment

import android.Manifest
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.core.content.ContextCompat

import com.baidu.location.BDLocation
import com.library.result.ResultRequest
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.data.event.RefreshHomeList
import app.util2.ApiResult
import app.util2.CommonDialogBuilder
import app.util2.log
import app.util2.FilePathResolver
import app.util2.GlideImageLoader
import app.util2.JsonUtils
import app.util2.LegacyCallback
import app.util2.LocationHelper
import app.util2.QiniuUploader
import com.privetor.yourcar.helper.SettingHelper
import com.privetor.yourcar.module.home.ImageActivity
import app.permission.PermissionDeniedListener
import app.permission.PermissionGrantedListener
import app.permission.PermissionRequest
import app.util.applySchedulers
import app.util.applySchedulersWithLoading
import app.util.choose
import app.util.clickWithTrigger as clickDebounced
import app.util.getBoolean
import app.util.getString2
import app.util.getString
import app.util.json.typeToken
import app.util.hide
import app.util.notEmpty
import app.util.putBoolean
import app.util.putString
import app.util.show
import app.util.toJson
import app.util2.ZhugeTracker.track as trackEvent
import app.widgets.actionsheet.ActionSheetDialog
import app.text.DelimitedText
import com.privetor.yourcar.widgets.moment_view.MomentView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.google.gson.Gson
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray

class PostMomentActivity : BaseActivity() {

    /**
     * Preference flag that defaults to true, so the guide shows on first entry; the guide's
     * onRemoved callback writes false.
     */
    private val POST_MOMENT_SHOW_GUIDE = "post_moment_show_guide"
    private val CONTENT = "content"
    private val IMAGE_LIST = "image_list"
    private val VIDEO_URL = "video_url"

    /**
     * Request code used only for the Matisse album picker; the camera and location screens return
     * through ResultRequest callbacks instead of onActivityResult.
     */
    private val REQUEST_ALBUM_CODE = 1

    /**
     * A non-empty value puts the screen in video mode. It holds either the uploaded video URL or a
     * video URL taken from the camera extra or the draft. postNewMoment sends it in place of the
     * image list.
     */
    private var video_path = ""

    /**
     * Coordinates as strings; they stay "" until getLocation receives a usable fix and are posted
     * as custom_lat and custom_lng.
     */
    var lat = ""
    var lng = ""

    override fun getLayoutId(): Int {
        return R.layout.layout_post_moment
    }

    /**
     * lastSaveKey is the preference key holding the draft JSON written by saveNotPostMoment; an
     * empty string there means no draft, and the discard, empty-back and successful-post paths all
     * write "".
     */
    companion object {
        /*最后一次草稿保存name*/
        var lastSaveKey: String = "last_save_moment"

    }

    /*pubilc button*/
    private lateinit var tv_post: TextView

    /**
     * Builds the Post button disabled and grey, then adds it to the end of the toolbar. The cast
     * requires getToolbar to return a RelativeLayout, because the layout params used are
     * RelativeLayout rules.
     */
    private fun addPostBtn(): TextView {
        val postButton = TextView(this)
        postButton.textColor = ContextCompat.getColor(postButton.context, R.color.white)
        postButton.textSize = 13f
        postButton.gravity = Gravity.CENTER
        postButton.text = "发布"
        postButton.width = postButton.context.dip(50)
        postButton.height = postButton.context.dip(28)
        postButton.isEnabled = false

        val disabledBackground: GradientDrawable = GradientDrawable()
        disabledBackground.cornerRadius = postButton.context.dip(4).toFloat()
        disabledBackground.setColor(ContextCompat.getColor(postButton.context, R.color.c_cccccc))

        postButton.background = disabledBackground

        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_END)
        lp.marginEnd = dip(16)
        (toolbarView?.getToolbar() as RelativeLayout).addView(postButton, lp)
        return postButton
    }

    /*add text watcher*/
    private fun addTextWatcher() {
        // Only afterTextChanged matters: every edit, including the setText calls from the tag
        // shortcuts and the draft restore, re-runs checkPostState.
        findViewById<EditText>(R.id.post_moment_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkPostState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /*check post can click*/
    private fun checkPostState() {
        // Enables Post when there is at least one image, non-blank text or a video. Text is
        // trimmed first, so content of only spaces leaves the button grey with a freshly built
        // 4dp-rounded drawable.
        val disabledBackground: GradientDrawable = GradientDrawable()

        if (findViewById<MomentView>(R.id.post_moment_images).list.isNotEmpty() ||
                findViewById<EditText>(R.id.post_moment_content).text.toString().trim().isNotEmpty() || video_path.isNotEmpty()) {

            tv_post.background = ContextCompat.getDrawable(this, R.drawable.bg_btn_post_moment)
            tv_post.isEnabled = true

        } else {
            disabledBackground.cornerRadius = dip(4).toFloat()
            disabledBackground.setColor(ContextCompat.getColor(this, R.color.c_cccccc))

            tv_post.background = disabledBackground
            tv_post.isEnabled = false

        }
    }

    /*get location*/
    private fun getLocation() {
        // Result handling of the location request: a null location shows the placeholder text that
        // initLocation's click handler checks for in order to retry.
        LocationHelper.getInstance()
                .requestLocation(this@PostMomentActivity, object : LocationHelper.LocationCallback {
                    override fun onLocation(location: BDLocation?) {
                        if (location != null) {

                            // lat and lng are set only when the value's string form differs from
                            // Double.MIN_VALUE's; otherwise they keep their earlier value, which
                            // is "" at first.
                            if (location.latitude.toString() != Double.MIN_VALUE.toString()) {
                                lat = location.latitude.toString()
                            }
                            if (location.longitude.toString() != Double.MIN_VALUE.toString()) {
                                lng = location.longitude.toString()
                            }

                            // The row is shown here because initView hides it while the first-run
                            // guide is up.
                            findViewById<RelativeLayout>(R.id.post_moment_location).show()

                            // The address text is set only when city or street is non-empty;
                            // otherwise the row keeps whatever text it had.
                            if (notEmpty(location.address.city) || notEmpty(location.address.street)) {
                                findViewById<TextView>(R.id.post_moment_location_content).text = location.address.city + " · " + location.address.street
                            }

                        } else {
                            findViewById<TextView>(R.id.post_moment_location_content).text = "暂无定位"
                        }
                    }

                })
    }

    /*init data from take camera*/
    private fun initDataFromTakeCamera() {
        // The camera screen's result arrives as one JSON string; a missing extra becomes "" and
        // skips straight to checkPostState.
        val srcTakeCamera: String = intent?.getStringExtra("src_take_camera") ?: ""

        if (srcTakeCamera.isNotEmpty()) {

            // Keys are detected by substring search in this order, so the first match wins: a
            // string that contains both "video_url" and "image_list" takes only the video branch.
            if (srcTakeCamera.contains("video_url")) {
                val videoUrl = JsonUtils.getString(srcTakeCamera, "video_url") ?: ""
                if (videoUrl.isNotEmpty()) {
                    video_path = videoUrl

                    findViewById<VideoView>(R.id.video_player).setVideoPath(videoUrl)
                    findViewById<VideoView>(R.id.video_player).start()
                    /*mute and loop*/
                    findViewById<VideoView>(R.id.video_player).setOnPreparedListener {
                        // Playback is muted and looped as a preview. The completion listener below
                        // also restarts it by resetting the same path.
                        it.setVolume(0.0f, 0.0f)
                        it.start()
                        it.isLooping = true
                    }
                    findViewById<VideoView>(R.id.video_player).setOnCompletionListener { mp ->
                        mp.setVolume(0.0f, 0.0f)
                        findViewById<VideoView>(R.id.video_player).setVideoPath(videoUrl)
                        findViewById<VideoView>(R.id.video_player).start()
                    }

                    findViewById<RelativeLayout>(R.id.rl_player).show()
                    findViewById<MomentView>(R.id.post_moment_images).hide()
                }
            } else if (srcTakeCamera.contains("image_url")) {
                val imgUrl = JsonUtils.getString(srcTakeCamera, "image_url") ?: ""
                if (imgUrl.isNotEmpty()) {
                    findViewById<MomentView>(R.id.post_moment_images).list.add(imgUrl)
                }
            } else if (srcTakeCamera.contains("image_list")) {
                // A missing list falls back to "[]", so the parse yields an empty list and nothing
                // is added.
                val images = getString2(srcTakeCamera, "image_list") ?: "[]"
                val list: List<String> = Gson().fromJson(images, typeToken<List<String>>())
                findViewById<MomentView>(R.id.post_moment_images).list.addAll(list)
            }

            // Camera images are appended after any images already restored from the draft, since
            // initView restores the draft first.
            findViewById<MomentView>(R.id.post_moment_images).adapter.notifyDataSetChanged()
        }

        // Runs even without camera data, so the button reflects whatever the draft restore left.
        checkPostState()

    }

    /*init post moment guide*/
    private fun initGuide() {

        // When the guide is shown, initView skips the camera-data load and the location request;
        // onRemoved performs both, so they happen only after the user dismisses the overlay.
        NewbieGuide.with(this)
                .setLabel("pop_post_moment")
                .setOnGuideChangedListener(object : OnGuideChangedListener {
                    override fun onShowed(controller: Controller?) {

                    }

                    override fun onRemoved(controller: Controller?) {
                        /*init data from take camera*/
                        initDataFromTakeCamera()

                        // Clearing the flag means later visits take the direct path in initView
                        // with no guide.
                        putBoolean(this@PostMomentActivity, POST_MOMENT_SHOW_GUIDE, false)

                        getLocation()
                    }

                })
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(findViewById<LinearLayout>(R.id.post_moment_tags))
                        .setLayoutRes(R.layout.layout_layer_post_moments))
                .show()


    }

    /*init images*/
    private fun initImages() {

        // Adding media needs storage and camera permissions and then offers a camera or album
        // choice. Delete and item taps act directly on the MomentView list.
        findViewById<MomentView>(R.id.post_moment_images).setListener(object : MomentView.MomentOnClickListener {
            override fun onAddClick() {

                PermissionRequest.request(this@PostMomentActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                        .check(PermissionGrantedListener {

                                // Once at least one image is present, the album is limited to
                                // images. Otherwise any media type is allowed, with a maxDuration
                                // of 15. Either way the picker allows only the remaining slots:
                                // with max_num 9 and 3 images, maxSelectable is 6.
                                val openAlbumAction: () -> Unit = {
                                    if (findViewById<MomentView>(R.id.post_moment_images).list.size > 0) {

                                        Matisse.from(this@PostMomentActivity)
                                                .choose(MimeType.ofImage())
                                                .countable(true)
                                                .maxSelectable(findViewById<MomentView>(R.id.post_moment_images).max_num - findViewById<MomentView>(R.id.post_moment_images).list.size)
                                                .imageEngine(GlideImageLoader())
                                                .showSingleMediaType(true)
                                                .thumbnailScale(0.85f)
                                                .forResult(REQUEST_ALBUM_CODE)
                                    } else {
                                        Matisse.from(this@PostMomentActivity)
                                                .choose(MimeType.ofAll())
                                                .countable(true)
                                                .maxSelectable(findViewById<MomentView>(R.id.post_moment_images).max_num - findViewById<MomentView>(R.id.post_moment_images).list.size)
                                                .maxDuration(15)
                                                .imageEngine(GlideImageLoader())
                                                .thumbnailScale(0.85f)
                                                .forResult(REQUEST_ALBUM_CODE)
                                    }
                                }

                                // The camera screen gets the remaining slot count and one of two
                                // opt_type codes, chosen by whether images already exist.
                                val openCameraAction: () -> Unit = {
                                    val i = Intent(this@PostMomentActivity, VideoPhotoActivity::class.java)
                                    i.putExtra("max_num", findViewById<MomentView>(R.id.post_moment_images).max_num - findViewById<MomentView>(R.id.post_moment_images).list.size)
                                    i.putExtra("opt_type",
                                            if (findViewById<MomentView>(R.id.post_moment_images).list.size > 0)
                                                257
                                            else
                                                259)
                                    ResultRequest.of(this@PostMomentActivity, i).start { data ->

                                        val selected = data.getStringExtra("capture_result") ?: ""
                                        // capture_result is a JSON list of local paths; an empty
                                        // extra leaves the list empty, so nothing uploads.
                                        var list: ArrayList<String> = ArrayList()
                                        if (selected.isNotEmpty()) {
                                            list = Gson().fromJson<List<String>>(selected, typeToken<List<String>>()) as ArrayList<String>
                                        }
                                        // Each path goes through uploadImg, which sorts it into
                                        // video or image only after its upload succeeds.
                                        list.indices.forEach {
                                            uploadImg(list[it])
                                        }
                                        // This runs before the uploads finish; each successful
                                        // upload calls checkPostState again.
                                        checkPostState()
                                    }

                                }

                                // Both actions run only inside the granted callback, so neither
                                // opens without all three permissions.
                                ActionSheetDialog(this@PostMomentActivity).builder().addSheetItem("拍照", openCameraAction)
                                        .addSheetItem("从相册选择", openAlbumAction).show()

                        }, PermissionDeniedListener { permissions ->
                        showToast("需要摄像头和存储权限")
                })

            }

            // Removing by adapter position keeps the list and the grid in step; the refresh and
            // the button check follow every removal.
            override fun onDeleteClick(position: Int) {
                findViewById<MomentView>(R.id.post_moment_images).list.removeAt(position)

                findViewById<MomentView>(R.id.post_moment_images).adapter.notifyDataSetChanged()
                checkPostState()
            }

            // Opens the full-screen viewer with the current image list and the tapped index.
            override fun onItemClick(position: Int) {
                startActivity<ImageActivity>(
                        "imgs" to findViewById<MomentView>(R.id.post_moment_images).list, "imgIndex" to position)
            }

        })

    }

    /*init last not publish moment*/
    private fun initLastNotPostMoment() {
        // The draft is JSON with content, image_list (itself a JSON array string) and video_url.
        // An empty preference value skips the restore.
        val last = getString(this@PostMomentActivity, lastSaveKey, "") ?: ""
        log(last)
        if (last.isNotEmpty()) {

            /*  add text*/
            val text = JsonUtils.getString(last, CONTENT) ?: ""
            findViewById<EditText>(R.id.post_moment_content).setText(text)
            findViewById<EditText>(R.id.post_moment_content).setSelection(text.length)

            /*  add imgs*/
            val imgs = JsonUtils.getString(last, IMAGE_LIST) ?: ""
            // The nested image list is parsed with JSONArray, and each element's string form is
            // appended to the grid.
            if (imgs.isNotEmpty()) {
                // Draft images are added to whatever the list already holds; on a fresh screen
                // that is empty.
                val imgList = JSONArray(imgs)
                (0 until imgList.length()).forEach {
                    findViewById<MomentView>(R.id.post_moment_images).list.add(imgList.get(it).toString())
                }
            }
            findViewById<MomentView>(R.id.post_moment_images).adapter.notifyDataSetChanged()

            /*  add video*/
            val video = JsonUtils.getString(last, VIDEO_URL) ?: ""
            // A restored video switches to video mode exactly as the camera path does: it sets
            // video_path, swaps the grid for the player and plays muted and looping.
            if (video.isNotEmpty()) {
                video_path = video
                findViewById<RelativeLayout>(R.id.rl_player).show()
                findViewById<MomentView>(R.id.post_moment_images).hide()
                findViewById<VideoView>(R.id.video_player).setVideoPath(video)
                findViewById<VideoView>(R.id.video_player).start()
                findViewById<VideoView>(R.id.video_player).setOnPreparedListener {
                    it.setVolume(0.0f, 0.0f)
                    it.start()
                    it.isLooping = true
                }
                findViewById<VideoView>(R.id.video_player).setOnCompletionListener { mp ->
                    mp.setVolume(0.0f, 0.0f)
                    findViewById<VideoView>(R.id.video_player).setVideoPath(video)
                    findViewById<VideoView>(R.id.video_player).start()
                }
            }
        }

        // Sets the Post button state from the restored content, including the case where no draft
        // was found.
        checkPostState()

    }

    /*init location*/
    private fun initLocation() {
        // Tapping the location row does one of two things. With the placeholder text from a failed
        // fix it asks for location permissions and locates again; with any other text, including
        // "", it opens LocationActivity to pick an address.
        findViewById<RelativeLayout>(R.id.post_moment_location).setOnClickListener {
            // This compares against the exact placeholder text that getLocation writes for a null
            // location.
            if (findViewById<TextView>(R.id.post_moment_location_content).text == "暂无定位") {

                PermissionRequest.request(this@PostMomentActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION).check(PermissionGrantedListener {

                        getLocation()

                }, PermissionDeniedListener { permissions ->

                })

            } else {
                // The picked address only replaces the shown text; lat and lng keep the values
                // from the last fix.
                val i: Intent = Intent(this@PostMomentActivity, LocationActivity::class.java)
                ResultRequest.of(this@PostMomentActivity, i).start { data ->

                    val address = data.getStringExtra("address")
                    findViewById<TextView>(R.id.post_moment_location_content).text = address

                }
            }
        }
    }

    /*init vote and comiplain*/
    private fun initTags() {

        // Each tag button appends its word wrapped in '#' to the content and moves the cursor to
        // the end. The setText fires the text watcher, so the Post button updates too.
        findViewById<TextView>(R.id.tag_vote).setOnClickListener {

            val dt = DelimitedText()
            dt.separator = "#"
            dt.text = "点赞"
            findViewById<EditText>(R.id.post_moment_content).setText(findViewById<EditText>(R.id.post_moment_content).text.toString() + "#点赞#")
            findViewById<EditText>(R.id.post_moment_content).setSelection(findViewById<EditText>(R.id.post_moment_content).text.toString().length)

            trackEvent("发动态页面点击事件", "发动态【点赞】")

        }

        findViewById<TextView>(R.id.tag_complain).setOnClickListener {

            val dt = DelimitedText()
            dt.separator = "#"
            dt.text = "吐槽"
            findViewById<EditText>(R.id.post_moment_content).setText(findViewById<EditText>(R.id.post_moment_content).text.toString() + "#吐槽#")
            findViewById<EditText>(R.id.post_moment_content).setSelection(findViewById<EditText>(R.id.post_moment_content).text.toString().length)

            trackEvent("发动态页面点击事件", "发动态【吐槽】")

        }

    }

    /*show dialog*/
    private fun needShowDialog() {

        // The hint dialog shows only when the setting request reports success and its data has
        // "show" set to true.
        SettingHelper.getSetting("1") {
            if (it.showFailureToast(this@PostMomentActivity)) {
                if (it.data.getBoolean("show")) {
                    showHintDialog()
                }
            }
        }

    }

    /*post new moment*/
    private fun postNewMoment() {

        // The button stays disabled while the request is in flight. The success path re-enables it
        // just before finishing, and the failure and error paths re-enable it at once.
        tv_post.isEnabled = false

        val videoUrls: ArrayList<String> = ArrayList()
        if (video_path.isNotEmpty()) {
            videoUrls.add(video_path)
        }


        // Exactly one media kind is sent: the image URL list when there is no video, otherwise a
        // one-element list holding video_path.
        val mediaUrls: String? = if (video_path.isEmpty()) {
            toJson(findViewById<MomentView>(R.id.post_moment_images).list)
        } else {
            toJson(videoUrls)
        }

        // All values are sent as strings. For example, a post with no video and two images sends
        // media_type "1" and media_urls as a two-element JSON array.
        val params = HashMap<String, Any>()
        /* 1：图片 3：视频 */
        params.put("media_type", video_path.isEmpty().choose("1", "3"))
        params.put("content", findViewById<EditText>(R.id.post_moment_content).text.toString())
        /*经度*/
        params.put("custom_lng", lng)
        /*纬度*/
        params.put("custom_lat", lat)
        params.put("location", findViewById<TextView>(R.id.post_moment_location_content).text.toString())
        params.put("media_urls", "$mediaUrls")

        val observable = HttpUtil.Builder("api/app/v1/post-moment").params(params).obPost()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // A true result from showFailureToast is treated as success here; any other result only
        // re-enables the button.
        observable.applySchedulersWithLoading(loadingDialog).map { ApiResult(it) }.subscribe({
            if (it.showFailureToast(this@PostMomentActivity)) {

                showToast(it.message)

                // A successful post clears the draft and tells listeners to refresh the home list.
                putString(this@PostMomentActivity, lastSaveKey, "")
                EventBus.getDefault().post(RefreshHomeList(true))

                // The one-second delay keeps the activity, and the success toast shown above, on
                // screen before finish.
                Handler().postDelayed({
                    tv_post.isEnabled = true
                    finish()
                }, 1000)

            } else {
                tv_post.isEnabled = true
            }
        }, {
            // Network or parse errors re-enable the button and keep the screen, so the user can
            // retry.
            tv_post.isEnabled = true
            showToast("网络连接已断开")
        })

    }

    /*save data when not create post*/
    private fun saveNotPostMoment() {

        // Saves the current text, the image list as a JSON array string (or "[]" if serialising
        // gives null) and video_path, in the shape initLastNotPostMoment reads back.
        val map: HashMap<String, String> = HashMap()
        val content: String = findViewById<EditText>(R.id.post_moment_content).text.toString()
        val images: String = toJson(findViewById<MomentView>(R.id.post_moment_images).list) ?: "[]"
        map.put(CONTENT, content)
        map.put(IMAGE_LIST, images)
        map.put(VIDEO_URL, video_path)

        putString(this@PostMomentActivity, lastSaveKey, toJson(map))
        log(toJson(map))
    }

    /*will show hint dialog*/
    private fun showHintDialog() {

        // Agreeing posts change-setting with type "2"; declining does nothing, and the dialog does
        // not track which was chosen.
        CommonDialogBuilder(this)
                .setMessage("当您发布车辆相关的动态时，我们也想把这条动态推荐给我们平台的认证车主。当然您也可以再Your车的“设置>隐私”中关闭这个功能。")
                .setPositiveText("同意").setPositiveListener(View.OnClickListener {

            trackEvent("发动态漏斗", "发动态页面弹窗“确认”点击量", "漏斗")


            // The result only decides which toast shows; nothing else on the screen changes.
            HttpUtil.Builder("api/app/v1/change-setting").param("type", "2").obPost()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .applySchedulers().map { ApiResult(it) }
                    .subscribe({
                        if (it.showFailureToast(this@PostMomentActivity)) {
                            showToast("操作成功")
                        }
                    }, {
                        showToast("网络开小差儿")
                    })

        }).setNegativeListener(View.OnClickListener { }).build().show()

    }

    /*whether the edit text can still scroll vertically*/
    private fun canVerticalScroll(et: EditText): Boolean {
        //滚动的距离
        val scrollY = et.scrollY
        //控件内容的总高度
        val scrollRange = et.layout.height

        //控件实际显示的高度
        val scrollExtent = (et.height - et.compoundPaddingTop
                - et.compoundPaddingBottom)

        //控件内容总高度与实际显示高度的差值
        val scrollDifference = scrollRange - scrollExtent

        // scrollDifference is content height minus visible height. With a layout 600 tall, a view
        // 300 tall and paddings of 20 each, it is 340, and scrollY 0 gives true because 0 < 339. A
        // difference of 0 gives false. So does a negative one, from content shorter than the view,
        // because scrollY 0 is not less than a negative number.
        return if (scrollDifference == 0) {
            false
        } else scrollY > 0 || scrollY < scrollDifference - 1

    }

    /**
     * Handles only the Matisse album result; each returned Uri is resolved to a file path and
     * uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks fall through and change nothing.
        if (requestCode == REQUEST_ALBUM_CODE && resultCode == RESULT_OK) {
            // An OK result without data is treated like a cancel.
            if (data == null) {
                return
            }
            val list = Matisse.obtainResult(data)

            list.indices
                    .forEach { i ->
                        log(FilePathResolver.resolvePath(this, list[i]))
                        // Uris that resolve to null or "" are skipped, so one bad item does not
                        // stop the rest.
                        val url = FilePathResolver.resolvePath(this, list[i]) ?: ""

                        if (url.isNotEmpty()) {

                            // The suffix is the text after the last dot, lower-cased, e.g.
                            // "/a/b/clip.MP4" gives "mp4" and a path without a dot "". Both
                            // branches upload the same way; whether the file is a video is
                            // decided after upload by QiniuUploader.isVideo.
                            var suffix = url.substringAfterLast(".", "").toLowerCase(Locale.CHINA)

                            when (suffix) {
                                "mpg", "3gp", "3gpp", "3g2", "3gpp2",
                                "mkv", "ts", "mov", "avi",
                                "webm", "m4v", "mp4" -> uploadImg(url)
                                else -> uploadImg(url)
                            }

                        }

                    }

        }

    }

    /**
     * Leaving with any text, image or video asks whether to keep the draft. Text is not trimmed
     * here, so spaces alone still prompt.
     */
    override fun onBackPressed() {
        // The dialog cannot be dismissed, so the user must choose. Discard writes "" and keeps
        // finishes, and both buttons end the activity.
        if (findViewById<EditText>(R.id.post_moment_content).text.toString().isNotEmpty()
                || findViewById<MomentView>(R.id.post_moment_images).list.isNotEmpty()
                || video_path.isNotEmpty()) {
            //save
            CommonDialogBuilder(this)
                    .setMessage("将此次编辑保留？")
                    .setNegativeListener(View.OnClickListener {
                        /*not save do*/
                        putString(this@PostMomentActivity, lastSaveKey, "")
                        finish()
                    })
                    .setPositiveListener(View.OnClickListener {

                        /*save do*/
                        saveNotPostMoment()

                        finish()

                    })
                    .setCancelable(false)
                    .build().show()

        } else {
            // Leaving with nothing entered clears any earlier draft, so the next visit opens
            // empty.
            putString(this@PostMomentActivity, lastSaveKey, "")
            finish()
        }
    }

    /**
     * Uploads one local file and, on success, adds it to the screen state. A null path does
     * nothing.
     */
    private fun uploadImg(path: String?) {
        if (path == null)
            return
        val file =

                File(path)
        // The uploader calls back into this screen; progress and failure callbacks change nothing,
        // so a failed file simply never appears.
        QiniuUploader.uploadFile(this, this, file, object : LegacyCallback {

            override fun onProgress(progress: Float) {
            }

            override fun onSuccess(response: String) {
                // The public URL is the response's domain joined directly to its pic field.
                val url = JsonUtils.getString(response, "domain") + JsonUtils.getString(response, "pic")

                /*judge file is video or not*/
                if (QiniuUploader.isVideo(file)) {

                    // A video replaces all images: video_path takes the remote URL and the image
                    // list is cleared, so postNewMoment sends only the video.
                    video_path = url

                    findViewById<MomentView>(R.id.post_moment_images).list.clear()

                    findViewById<MomentView>(R.id.post_moment_images).hide()
                    findViewById<RelativeLayout>(R.id.rl_player).show()

                    // The preview plays the local file path rather than the uploaded URL, muted
                    // and looping.
                    findViewById<VideoView>(R.id.video_player).setVideoPath(path)
                    findViewById<VideoView>(R.id.video_player).start()
                    findViewById<VideoView>(R.id.video_player).setOnPreparedListener {
                        it.setVolume(0.0f, 0.0f)
                        it.start()
                        it.isLooping = true
                    }
                    findViewById<VideoView>(R.id.video_player).setOnCompletionListener { mp ->
                        mp.setVolume(0.0f, 0.0f)
                        findViewById<VideoView>(R.id.video_player).setVideoPath(path)
                        findViewById<VideoView>(R.id.video_player).start()
                    }

                } else {

                    // An image's remote URL goes into the grid; posting later sends these URLs as
                    // the media list.
                    findViewById<MomentView>(R.id.post_moment_images).list.add(url)

                    findViewById<MomentView>(R.id.post_moment_images).adapter.notifyDataSetChanged()

                }

                // Runs for both kinds, so the Post button reflects the new media once the upload
                // completes.
                checkPostState()

            }

            override fun onFailure(exception: IOException) {
            }

        })

    }

    /**
     * Order matters in setup. tv_post must exist before initLastNotPostMoment or
     * initDataFromTakeCamera call checkPostState, because it is lateinit. The draft is restored
     * before camera data is added.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        tv_post = addPostBtn()

        // Posting goes through the debounced click; postNewMoment disables the button as well
        // until the request ends.
        tv_post.clickDebounced {
            trackEvent("发动态漏斗", "发动态页面【发布】点击量", "漏斗")
            trackEvent("发动态ocr", "拍照【发动态】调用图像识别", "接口调用")
            /*post now moment*/
            postNewMoment()
        }
        /*need show hint dialog*/
        needShowDialog()

        /*add text watcher*/
        addTextWatcher()

        /*init post moment images*/
        initImages()

        /*init location*/
        initLocation()

        /*init vote and complain*/
        initTags()

        /*init last not publish moment*/
        initLastNotPostMoment()

        // On first entry the location row stays hidden, and camera data and locating wait for the
        // guide's onRemoved. Later entries do both at once.
        if (getBoolean(this@PostMomentActivity, POST_MOMENT_SHOW_GUIDE, true)) {
            findViewById<RelativeLayout>(R.id.post_moment_location).hide()

            /*post moment guide*/
            initGuide()

        } else {
            /*init data from take camera*/
            initDataFromTakeCamera()

            getLocation()
        }

        // While the text box can still scroll, the parent is told not to intercept touches, so the
        // box scrolls instead of the page. ACTION_UP hands control back. Returning false leaves
        // normal EditText handling intact.
        findViewById<EditText>(R.id.post_moment_content).setOnTouchListener { v, event ->
            if (this@PostMomentActivity.canVerticalScroll(findViewById<EditText>(R.id.post_moment_content)))
                v.parent.requestDisallowInterceptTouchEvent(true)

            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP)
                v.parent.requestDisallowInterceptTouchEvent(false)

            return@setOnTouchListener false
        }

        // Clearing the text to "" means the next tap on the row opens the address picker rather
        // than retrying a fix; lat and lng are unchanged.
        findViewById<ImageView>(R.id.iv_close_loc).clickDebounced {
            findViewById<TextView>(R.id.post_moment_location_content).text = ""
        }

        /*close*/
        findViewById<ImageView>(R.id.video_delete).clickDebounced {

            // Leaving video mode clears video_path and swaps the player back for the image grid.
            video_path = ""

            if (findViewById<VideoView>(R.id.video_player).isPlaying) {
                findViewById<VideoView>(R.id.video_player).pause()
            }
            findViewById<RelativeLayout>(R.id.rl_player).hide()
            findViewById<MomentView>(R.id.post_moment_images).show()
        }

        /*preview video*/
        findViewById<RelativeLayout>(R.id.rl_player).clickDebounced {
            // The preview screen receives video_path, which after an upload is the remote URL.
            startActivity<VideoPreviewActivity>("video_url" to video_path)
        }

    }
}
