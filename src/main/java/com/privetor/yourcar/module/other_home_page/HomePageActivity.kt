/*
 * Shows a user's home page: a header with avatar, name, sex and age badge, first car and
 * signature, above a ViewPager of tabs. When the id differs from the logged-in user, a
 * FindFragment tab comes first and the more, follow and message buttons are wired; otherwise only
 * an edit button shows. loadData fetches the profile, parses it into UserBasicInfo, appends or
 * replaces the trailing UserInfoFragment tab and then calls bindData to fill the header. A
 * RefreshUserInfo event on EventBus repeats the load, and scrolling the app bar fades the title
 * bar from transparent to white.
 */
package com.privetor.yourcar.module.other_home_page

import android.animation.ArgbEvaluator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.base.ui.BaseFragment
import app.base.ui.ToolbarView
import com.privetor.yourcar.data.event.RefreshUserInfo
import com.privetor.yourcar.data.user_info.UserBasicInfo
import app.util.findFragmentByTag
import app.util.hide
import app.util.isEmptyText
import app.util.isNull
import app.util.onTabSelected
import app.util.screenHeight
import app.util.show
import app.util.setVisible as showOrHide
import app.follow.FollowHelper
import com.privetor.yourcar.module.home.FindFragment
import com.privetor.yourcar.module.home.ImageActivity
import com.privetor.yourcar.module.im.ChatActivity
import app.im.login.IMBlacklistHelper
import com.privetor.yourcar.module.mine.AnonymousReportActivity
import com.privetor.yourcar.module.mine.EditProfileActivity
import app.userinfo.UserInfoFragment
import app.util2.ApiResult
import app.util2.CommonDialogBuilder
import app.util2.loader
import app.util2.TabAnimator
import app.util2.UserInfo
import app.util2.ZhugeTracker
import app.widgets.actionsheet.ActionSheetDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import com.statusbar.util.StatusBarUtil
import app.util.clickWithTrigger as singleClick

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_other_home_page.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import kotlin.math.abs

class HomePageActivity : BaseActivity() {
    private val OTHER_HOME_PAGE = "other_home_page"
    private val MY_HOME_PAGE = "my_home_page"
    /**
     * Parallel to titles: the adapter reads both by the same index, so every add or removal must
     * touch both lists in the same order.
     */
    private val list: MutableList<Fragment> = ArrayList()
    /**
     * Empty when the extra is missing.
     */
    private val userId by lazy { intent.getStringExtra("user_id") ?: "" }// 此页面用户id
    /**
     * A getter, so it compares against UserInfo.userId each time it is read.
     */
    private val pageType get() = if (userId == UserInfo.userId) MY_HOME_PAGE else OTHER_HOME_PAGE
    private val titles: MutableList<String> = ArrayList()
    /**
     * Set by bindData; the more-menu and follow callbacks read it later and update isFollowed in
     * place.
     */
    var info: UserBasicInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_other_home_page

    override fun createTitle(): ToolbarView? = null

    override fun loadData() {
        loadUserInfo()
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        StatusBarUtil.setTransparent(this)
        if (pageType == OTHER_HOME_PAGE) {
            // 只有别人主页才需要请求土槽数据
            list += FindFragment.newInstance(userId)
            titles += "吐槽"

            iv_more.show(); tv_edit.hide()
            tablayout.show()
            tablayout.onTabSelected {
                setSelectedCallback { TabAnimator.animateTabScale(it, true) }
                setUnselectedCallback { TabAnimator.animateTabScale(it, false) }
            }

            // Sets the initial scale: the first tab is enlarged and the rest are not.
            for (i in 0 until tablayout.tabCount) {
                TabAnimator.animateTabScale(tablayout.getTabAt(i), i == 0)
            }
        } else {
            iv_more.hide(); tv_edit.show()
        }
        // The profile tab is not in the list yet; it is added after the network response and
        // announced with notifyDataSetChanged.
        viewpager.adapter = mAdapter
        tablayout.setupWithViewPager(viewpager)

        iv_back.onClick { finish() }

        //滑动渐变色
        handleAppBar()
    }

    private fun handleAppBar() {
        var evaluator = ArgbEvaluator()
        // Scroll distance over which the fade runs: three quarters of the screen height minus
        // 64dp. For example, a 1920px screen at density 3 gives 1440 - 192 = 1248px.
        var block = this.screenHeight / 4f * 3 - dip(64).toFloat()
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val offset = abs(verticalOffset)
            // With block 1248, an offset of 624 gives fraction 0.5, which is half-opaque white
            // with dark icons. Offsets up to 1.1×block force full white, so a fling past block
            // still ends opaque. Beyond that nothing is updated.
            if (offset <= block) {
                titleBg(evaluator, offset / block)
            } else if (offset <= block * 1.1f) {
                titleBg(evaluator, 1f)
            }
        })
    }

    private fun titleBg(argbEvaluation: ArgbEvaluator, fraction: Float) {
        // Both ends are white, so only the alpha is interpolated.
        var evaluate =
            argbEvaluation.evaluate(fraction, Color.parseColor("#00ffffff"), Color.parseColor("#ffffffff"))
        ll_title.setBackgroundColor(evaluate as Int)
        // Below half opacity the icons stay white over the header; from 0.5 on they switch to
        // dark.
        showTitleColor(fraction < 0.5f)
    }

    private fun showTitleColor(showWhite: Boolean) {
        // Light mode is requested exactly when the icons are dark, so the status bar text matches
        // them.
        StatusBarUtil.setLightMode(this, !showWhite)
        if (showWhite) {
            iv_back.setImageResource(R.drawable.ic_other_home_page_left_arrow_white)
            iv_more.setImageResource(R.drawable.ic_other_home_page_more_white)
            tv_edit.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            iv_back.setImageResource(R.drawable.ic_left_arrow)
            iv_more.setImageResource(R.drawable.ic_other_home_page_more_black)
            tv_edit.setTextColor(ContextCompat.getColor(this, R.color.text1))
        }
    }

    private fun loadUserInfo() {
        showLoading()
        // Runs on the io scheduler, delivers on the main thread and is bound to the activity
        // lifecycle. The loading view is hidden on every response, and the filter keeps only
        // results for which showFailureToast returns true.
        HttpUtil.Builder("api/app/v1/user-info")
            .param("user_id", userId)
            .obGet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .map { ApiResult(it) }
            .doOnNext { hideLoading() }
            .filter { it.showFailureToast(this) }
            .subscribe({
                // This local shadows the info field; bindData assigns the field.
                val info = Gson().fromJson<UserBasicInfo>(
                    it.data,
                    object : TypeToken<UserBasicInfo>() {}.type
                )

                // A profile tab already shown is replaced rather than appended, so a reload
                // triggered by RefreshUserInfo keeps a single profile tab on either page.
                if (list.lastOrNull() is UserInfoFragment) {
                    if (list.isNotEmpty()) {
                        list.removeAt(list.size - 1)
                    }
                }
                list += UserInfoFragment.newInstance(info)

                if (titles.lastOrNull() == "资料") {
                    if (titles.isNotEmpty()) {
                        titles.removeAt(titles.size - 1)
                    }
                }
                titles += "资料"

                // Together with getItemPosition returning POSITION_NONE for UserInfoFragment, this
                // makes the pager rebuild the profile tab with the new data.
                mAdapter.notifyDataSetChanged()
                bindData(info)
            }, {
                // The error path skips doOnNext, so the loading view is hidden here instead.
                hideLoading()
                it.printStackTrace()
            })
    }

    private fun bindData(info: UserBasicInfo) {
        this.info = info

        // Must follow the assignment above, because bindMoreAndFollow returns early while info is
        // null.
        bindMoreAndFollow()

        tv_edit.onClick {
            startActivity<EditProfileActivity>("info" to info)
        }

        iv_head.loader().roundImage()
            .placeholder(R.drawable.head_default)
            .setErrorResource(R.drawable.head_default)
            .load(info.avatar)
        // Falls back to the avatar when avatarArtwork is empty text.
        val artwork = if (info.avatarArtwork.isEmptyText()) info.avatar else info.avatarArtwork
        // With no image at all, no click listener is set on the avatar.
        if (!artwork.isNullOrEmpty()) {
            iv_head.onClick {
                startActivity<ImageActivity>("imgs" to arrayListOf(artwork))
            }
        }

        tv_name.text = info.nickname
        // Any value other than 1 gets the female icon and pink background.
        if (info.sex != 1) {
            dt_sex.setLeftDrawable(
                ContextCompat.getDrawable(
                    dt_sex.context,
                    R.drawable.ic_sex_female
                )
            )
            fl_sex.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
        } else {
            dt_sex.setLeftDrawable(
                ContextCompat.getDrawable(
                    dt_sex.context,
                    R.drawable.ic_sex_male
                )
            )
            fl_sex.setBackgroundResource(R.drawable.button_9dp_86cdff)
        }
        dt_sex.text = info.age.toString()

        // Only the first car in the list is shown.
        if (info.carInfo?.isNotEmpty() == true) {
            val carInfo = info.carInfo?.get(0)
            tv_car.text = "${carInfo?.carName} · ${carInfo?.carNo}"
            tv_car.show()
        } else {
            tv_car.hide()
        }

        val sign = info.signature
        if (!sign.isNullOrEmpty()) {
            tv_sign.text = "签名: $sign"
        }

        // The message button appears only on another user's page.
        if (pageType == OTHER_HOME_PAGE) {
            ll_msg.show()
            tv_msg.singleClick {
                ZhugeTracker.track("进入聊天页面", "他人主页中【发消息】按钮")
                // The 3 and the peer id are passed through to fetchChatUser. The chat opens with
                // the identity it returns.
                IMBlacklistHelper.fetchChatUser(this, 3, info.id ?: "") { identify, nick, avatar ->
                    startActivity<ChatActivity>("peer" to identify, "name" to nick, "face_url" to avatar)
                }
            }
        }
    }

    /**
     * Wires the more menu and the follow button. Both depend on info being loaded.
     */
    private fun bindMoreAndFollow() {
        if (info.isNull()) return
        iv_more.onClick {
            // Resolves the chat identity for this user first, then queries its blacklist state; a
            // result of 1 is treated as already blacklisted in the sheet.
            IMBlacklistHelper.fetchChatUser(this@HomePageActivity, 3, userId) { identify, _, _ ->
                IMBlacklistHelper.querenHei(identify) {
                    showReportDialog(it == 1, info?.isFollowed == 1, identify)
                }
            }
        }

        val isFollowed = info?.isFollowed
        // The follow button shows only on another user's page, when isFollowed is not 1
        // (including null).
        ll_follow.showOrHide(pageType == OTHER_HOME_PAGE && isFollowed != 1)
        // Follows with "1". On success the flag is updated locally and the button hides without
        // reloading.
        ll_follow.singleClick {
            FollowHelper.followUser(this, userId, "1") {
                info?.isFollowed = 1
                ll_follow.hide()
            }
        }
    }

    /**
     * The sheet always has report and blacklist items; unfollow is added only when follow is true.
     * Blacklisting asks for confirmation, while removing a blacklist entry does not.
     */
    private fun showReportDialog(black: Boolean, follow: Boolean, identify: String) {
        val dialog = ActionSheetDialog(this).builder()
            .addSheetItem("匿名举报") {
                startActivity<AnonymousReportActivity>("target_type" to "1", "target_id" to userId)
            }
            .addSheetItem(if (black) "取消拉黑" else "拉黑") {
                if (black) {
                    IMBlacklistHelper.removeBlack(identify, this)
                } else {
                    CommonDialogBuilder(this)
                        .setMessage("是否拉黑此用户？")
                        .setPositiveListener(View.OnClickListener {
                            IMBlacklistHelper.addBlack(identify, this)
                        })
                        .build().show()
                }
            }
        if (follow) {
            dialog.addSheetItem("取消关注") {
                CommonDialogBuilder(this)
                    .setMessage("确定不再关注？")
                    .setPositiveListener(View.OnClickListener {
                        // Unfollows with "0". Since follow is true in this branch, the follow
                        // button becomes visible again.
                        FollowHelper.followUser(this, userId, "0") {
                            info?.isFollowed = 0
                            ll_follow.showOrHide(follow)
                        }
                    }).build().show()
            }
        }
        dialog.show()
    }

    /**
     * Lazy, so it is created on first use in initView, after the first tab has been added.
     */
    private val mAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = list.size
            override fun getItem(position: Int) = list[position]
            override fun getPageTitle(position: Int): CharSequence = titles[position]
            /**
             * Only the profile fragment is reported as gone, so only that tab is recreated on
             * notifyDataSetChanged.
             */
            override fun getItemPosition(`object`: Any): Int {
                if (`object` is UserInfoFragment) {
                    return PagerAdapter.POSITION_NONE
                }
                return super.getItemPosition(`object`)
            }

            /**
             * If the fragment found through findFragmentByTag is a UserInfoFragment, it is removed
             * and the current list item is added straight into the container with
             * commitNowAllowingStateLoss, then returned. In every other case the default
             * lookup-or-create runs.
             */
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val transaction = supportFragmentManager.beginTransaction()
                val fragment: BaseFragment? =
                    viewpager.findFragmentByTag<BaseFragment>(supportFragmentManager)
                if (fragment != null) {
                    if (fragment is UserInfoFragment) {
                        transaction.remove(fragment)
                        val item = this.getItem(position)
                        if (!item.isAdded) {
                            transaction.add(container.id, item)
                                .show(item)
                                .commitNowAllowingStateLoss()
                        }
                        return item
                    }
                }
                return super.instantiateItem(container, position)
            }
        }
    }

    /**
     * Unregisters before super so no refresh event reaches a destroyed activity.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Delivered on the main thread; reloads the profile, which replaces the profile tab rather
     * than adding one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: RefreshUserInfo) {
        loadData()
    }

}
