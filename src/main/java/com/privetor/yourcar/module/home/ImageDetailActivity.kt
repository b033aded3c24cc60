/*
 * Full-screen pager for the images of one FindInfo.Moment, read from the "info" extra and shown in
 * zvp_img starting at "imgIndex". currentPosition is the shared state: the page listener updates
 * it along with the "n/total" title, and downFile reads it to pick which URL to fetch. Tapping an
 * image toggles the top and bottom bars. The right title button saves the current image once
 * storage permissions are granted, and the share area opens ShareDialog. handleChat shows or hides
 * the private chat entry.
 */
package com.privetor.yourcar.module.home

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.base.ui.ToolbarView
import app.util2.MediaSaver
import app.util2.UserInfo
import com.privetor.yourcar.data.find.FindInfo
import com.privetor.yourcar.module.im.ChatActivity
import com.privetor.yourcar.ui.home.ImagePagerAdapter
import app.im.login.IMBlacklistHelper
import app.util.clickWithTrigger as clickWithDelay
import app.util.hide
import app.util.setVisible as setVisibility
import com.privetor.yourcar.widget.share.ShareDialog
import app.permission.PermissionRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_img_detail.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ImageDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_img_detail

    private var currentPosition = 0
    private val info by lazy { intent.getSerializableExtra("info") as FindInfo.Moment }
    /**
     * Builds one URL per media item and uses an empty string where artwork is null, so list
     * indices stay aligned with pager positions.
     */
    private val imgList by lazy {
        val list = ArrayList<String>()
        info.media!!.forEach {
            val artwork = it.artwork ?: ""
            list.add(artwork)
        }
        list
    }

    override fun createTitle(): ToolbarView? = null

    /**
     * 非本人发布时显示私聊入口，否则隐藏
     */
    private fun handleChat() {
        val userInfo = info.userInfo
        val ownerId = userInfo?.id
        // The chat entry is hidden for the viewer's own moment, for a null or empty owner id, or
        // when that id equals the logged-in UserInfo.userId.
        if (info.isOwner() || ownerId == null || ownerId.isEmpty() || ownerId == UserInfo.userId) {
            ll_chat.hide()
            return
        }

        val from = intent.getStringExtra("from")
        // The "from" extra picks the value passed to fetchChatUser: "home_find" gives 1,
        // "other_home" gives 3, and any other value or null gives 5.
        val blackListFrom = when (from) {
            "home_find" -> 1
            "other_home" -> 3
            else -> 5
        }
        ll_chat.clickWithDelay {
            // The callback from fetchChatUser supplies the peer identity, name and icon that
            // ChatActivity receives as extras.
            IMBlacklistHelper.fetchChatUser(this, blackListFrom, ownerId) { identify, userName, userIcon ->
                startActivity<ChatActivity>(
                        "peer" to identify,
                        "name" to userName,
                        "face_url" to userIcon)
            }
        }
    }

    private fun saveImg() {
        // downFile runs only after both storage permissions are granted; a refusal shows a toast
        // instead.
        PermissionRequest.request(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check({ downFile() }, { showToast("需要存储权限") })
    }

    fun downFile() {
        // Glide's blocking get() runs on the IO scheduler, the file is handed to MediaSaver on the
        // main thread, and errors are only printed.
        Observable.create(ObservableOnSubscribe<File> {
            val file = Glide.with(this@ImageDetailActivity)
                    .download(imgList[currentPosition])
                    .submit(200, 500)
                    .get()
            it.onNext(file)
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<File> {
            MediaSaver.saveImage(this@ImageDetailActivity, it)
        }, Consumer<Throwable> { it.printStackTrace() })
    }

    private var isShow = true
    override fun initView(savedInstanceState: Bundle?) {
        currentPosition = intent.getIntExtra("imgIndex", 0)
        val imagePagerAdapter = ImagePagerAdapter(this, imgList)
        zvp_img.adapter = imagePagerAdapter
        zvp_img.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                tv_title?.text = "${position + 1}/${imgList.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

        })
        zvp_img.setCurrentItem(currentPosition)
        imagePagerAdapter.setOnTapListener(object : ImagePagerAdapter.OnTapListener {
            override fun onTap() {
                // Each tap sets both bars to the opposite of isShow and then flips isShow, so taps
                // alternate between hiding and showing.
                rl_top?.setVisibility(!isShow)
                rl_bottom.setVisibility(!isShow)
                isShow = !isShow
            }

        })
        ib_left.onClick { finish() }
        // Sets the 1-based counter; for example, imgIndex 2 with 5 images reads "3/5".
        tv_title.text = "${currentPosition + 1}/${imgList.size}"
        tv_right.onClick { saveImg() }
        val shareInfo = info.shareInfo
        ll_share.onClick {
            // Null share fields fall back to empty strings, and the dialog is anchored to the
            // tapped view at the bottom start.
            ShareDialog.create(this@ImageDetailActivity, "2", info.id, shareInfo?.title
                    ?: "", shareInfo?.subTitle
                    ?: "", shareInfo?.shareUrl
                    ?: "", shareInfo?.picUrl
                    ?: "")
                    .showAtLocation(it, Gravity.BOTTOM or Gravity.START, 0, 0)
        }
        handleChat()
    }
}
