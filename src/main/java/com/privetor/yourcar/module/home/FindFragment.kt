/*
 * Shows a paged feed of moments (text plus either one video, one image or an image grid) in a
 * pull-to-refresh list, and lets the user like, unlike, comment, chat, share or delete from each
 * row. getPageType derives the mode from the fragment arguments, and that mode picks the endpoint
 * in loadPageData, the empty-state view, the buttons each row shows and the source code sent to
 * the comment detail screen. Each successful load moves pageIndex forward and posts the scroll
 * listener, so the first sufficiently visible video starts playing without a scroll. Video rows
 * store their Moment in the row view's tag, which is how the scroll listener tells video rows from
 * others. The RefreshEvent subscription and the video manager are tied to the fragment lifecycle.
 */
package com.privetor.yourcar.module.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.base.ui.BaseFragment
import app.im.login.IMBlacklistHelper
import com.privetor.yourcar.component.DrawableTextView
import com.privetor.yourcar.component.ExpandTextView
import com.privetor.yourcar.component.SampleVideoView
import com.privetor.yourcar.data.event.RefreshHomeList
import com.privetor.yourcar.data.find.FindInfo
import app.util.hide as gone
import app.util.invisible
import app.util.noDataView
import app.util.clickWithTrigger as setOnClick
import app.util.show as visible
import com.privetor.yourcar.module.comment.CommentDetailActivity
import com.privetor.yourcar.module.im.ChatActivity
import com.privetor.yourcar.module.map.MapActivity
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import app.util2.ApiResult
import app.util2.CommonDialogBuilder
import app.util2.LocationHelper
import app.util2.TopicHelper
import app.util2.UserInfo
import app.util2.ZhugeTracker
import app.util2.findLoad
import app.util2.loader
import com.privetor.yourcar.widget.share.ShareDialog
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import app.list.adapter.PositionedHeaderFooterAdapter
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.library.result.ResultRequest
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Every list access goes through the RefreshLayout with id find_list looked up from the fragment
 * view, so any method that touches the list needs the view to exist.
 */
class FindFragment : BaseFragment() {
    /**
     * Null or empty means the feed is not tied to a user, which getPageType maps to the home
     * discovery mode.
     */
    private val userId by lazy { arguments?.getString("user_id", null) }
    /**
     * When set, it overrides the user-based mode entirely; the "follow" mode can only be reached
     * this way.
     */
    private val type by lazy { arguments?.getString("type", null) }
    /**
     * Next page to request: 1 after a refresh, and increased by one after each successful response
     * of either kind.
     */
    private var pageIndex = 1

    /**
     * Acts both as the list's scroll listener and as a Runnable that loadPageData posts after new
     * data arrives, so the autoplay check also runs when the list fills without being scrolled.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener(), Runnable {
        // Reused for every visibility measurement to avoid allocating a Rect on each scroll stop.
        val rect = Rect()


        // Autoplay runs only once scrolling has stopped, and never on mobile data, so videos are
        // not streamed without Wi-Fi unless the user opens them.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                return
            }
            if (NetworkUtils.isMobileData()) {
                return
            }
            // The cast holds because initView installs a LinearLayoutManager; another manager type
            // would throw here.
            val lm = recyclerView.layoutManager as LinearLayoutManager

            val firstVisibleItemPosition =
                lm.findFirstCompletelyVisibleItemPosition()

            // A fully visible video gets priority, but position 0 is skipped here; it can still be
            // chosen by the visibility scan below.
            if (firstVisibleItemPosition > 0) {
                val findViewByPosition = lm.findViewByPosition(firstVisibleItemPosition)
                if (isVideo(findViewByPosition)) {
                    play(firstVisibleItemPosition, findViewByPosition!!)
                    return
                }
            }

            // Fallback scan over the partly visible rows, playing the first video whose card is
            // more than half on screen.
            val first =
                lm.findFirstVisibleItemPosition()
            val last =
                lm.findLastVisibleItemPosition()

            for (index in first..last) {
                val findViewByPosition = lm.findViewByPosition(index) ?: continue

                if (!isVideo(findViewByPosition)) {
                    continue
                }

                val fl_pic = findViewByPosition.findViewById<CardView>(R.id.card_one)
                val iv_video = findViewByPosition.findViewById<SampleVideoView>(R.id.video_view)
                // The global rect covers only the on-screen part of the card, so its height
                // shrinks as the card scrolls off an edge.
                fl_pic.getGlobalVisibleRect(rect)
                Log.i("FindFragment", "onScrollStateChanged: $rect")
                // Example: a 400px card with 250px showing passes, because 250 is more than 400 /
                // 2 = 200; with 150px showing it is skipped and the scan moves to the next row.
                if (rect.bottom > 0) {
                    val height = rect.height()
                    if (height > fl_pic.height / 2) {
                        play(index, findViewByPosition)
                        return
                    }
                }
            }
        }

        // Feeds the current list through the same idle-state check as a finished scroll;
        // requireView throws if the posted Runnable runs after the view is gone.
        override fun run() {
            val findList = requireView().findViewById<RefreshLayout>(R.id.find_list)
            val rvList = findList.recyclerView
            onScrollStateChanged(rvList, RecyclerView.SCROLL_STATE_IDLE)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_find_fragment
    }

    companion object {
        /**
         * A null userId together with a null type yields the home discovery mode; type, when
         * given, wins over userId in getPageType.
         */
        fun newInstance(
            userId: String?,
            type: String? = null
        ): FindFragment {
            val bundle = Bundle()
            bundle.putString("user_id", userId)
            bundle.putString("type", type)
            val findFragment = FindFragment()
            findFragment.arguments = bundle
            return findFragment
        }
    }

    /**
     * Starts the first load through the list's own refresh mechanism rather than calling
     * loadPageData directly, so the refresh indicator is shown.
     */
    override fun lazyLoad() {
        requireView().findViewById<RefreshLayout>(R.id.find_list).autoRefresh()
    }

    /**
     * Videos are released and the event subscription made in initView is undone before the base
     * class tears down.
     */
    override fun onDestroy() {
        GSYVideoManager.releaseAllVideos()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()

    }

    /**
     * Pausing and resuming the global video manager keeps playback in step with the fragment's
     * visibility.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume(false)
    }

    /**
     * One builder is shared by every video row; each bind overwrites position, tag and URL before
     * build, so values never leak between rows as long as all three are set each time.
     */
    private val gsyOptionBuilder by lazy {
        GSYVideoOptionBuilder()
            .setLooping(true)
            .setCacheWithPlay(true)
            .setIsTouchWiget(false)
            .setIsTouchWigetFull(false)
            .setNeedShowWifiTip(false)
            .setAutoFullWithSize(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                // Every video starts muted once it is prepared, whether autoplayed or started by
                // play.
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    GSYVideoManager.instance().setNeedMute(true)
                }
            })

    }

    /**
     * Resolution order: explicit type, then no userId gives "home_find", the signed-in user's own
     * id gives "my_debunk", any other id gives "other_home".
     */
    private fun getPageType(): String {
        return if (!type.isNullOrEmpty()) {
            type!!
        } else {
            if (userId.isNullOrEmpty()) {
                "home_find"
            } else {
                if (userId == UserInfo.userId) "my_debunk" else "other_home"
            }
        }
    }

    /**
     * Picks one of three layouts from the moment's media: a single sized card holding either a
     * video player or an image, a three-column image grid, or nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun handleImageData(holder: Holder, moment: FindInfo.Moment, position: Int) {
        val fl_pic = holder.getView<FrameLayout>(R.id.fl_pic)
        fl_pic.visible()
        // Rows are recycled, so the tag is cleared first; only the video branch sets it again,
        // which keeps isVideo and play from acting on a stale moment.
        holder.itemView.tag = null
        val card_one = holder.getView<CardView>(R.id.card_one)
        val iv_one_pic = holder.getView<ImageView>(R.id.iv_one_pic)
        val iv_video = holder.getView<SampleVideoView>(R.id.video_view)
        val rv_pic = holder.getView<RecyclerView>(R.id.rv_pic)

        when {
            // A video shares the single-card path with a lone image, and only the first media
            // entry is used; a null media list returns early with the picture frame still shown.
            moment.isVideo() || moment.onlyOneImg() -> {
                val onePic = moment.media?.get(0) ?: return
                card_one.visible()
                rv_pic.gone()
                // measureSize returns (width, height); both the card and the image inside it get
                // those exact pixel sizes.
                val onePicSize = onePic.measureSize()
                val one_pic_layoutParams = card_one.layoutParams
                one_pic_layoutParams.width = onePicSize.first
                one_pic_layoutParams.height = onePicSize.second
                card_one.layoutParams = one_pic_layoutParams

                val one_pic_layoutParams2 = iv_one_pic.layoutParams
                one_pic_layoutParams2.width = onePicSize.first
                one_pic_layoutParams2.height = onePicSize.second
                iv_one_pic.layoutParams = one_pic_layoutParams2
                // Setting the tag here is what marks this row as playable for the scroll listener
                // and play.
                if (moment.isVideo()) {
                    holder.itemView.tag = moment
                    iv_one_pic.gone()
                    iv_video.visible()
                    Log.i("FindFragment", "handleImageData: ${iv_video.thumbImageView}")
                    (iv_video.thumbImageView as? ImageView)?.let { it.findLoad(onePic.thumbnail) }

                    iv_video.onClick {
                        requireActivity().startActivity<VideoActivity>(
                            "info" to moment
                        )
                    }
                    // Play position and tag are the values play later compares against, to avoid
                    // restarting the video already running in this row.
                    gsyOptionBuilder
                        .setPlayPosition(position)
                        .setPlayTag(onePic.artwork)
                        .setUrl(onePic.artwork)
                        .build(iv_video)

                } else {
                    iv_video.gone()
                    card_one.setOnClick {
                        requireActivity().startActivity<ImageDetailActivity>(
                            "info" to moment,
                            "from" to getPageType()
                        )

                    }
                    iv_one_pic.visible()
                    iv_one_pic.findLoad(onePic.thumbnail)
                }
            }
            // Each media entry becomes one thumbnail and one full-size URL, with missing entries
            // turned into empty strings so the index of each cell still matches the moment's media
            // list.
            moment.twoOrMoreImg() -> {
                card_one.gone()
                rv_pic.visible()
                val medias = ArrayList<String>()
                val urls = ArrayList<String>()
                moment.media!!.forEach {
                    val thumbnail = it?.thumbnail ?: ""
                    medias.add(thumbnail)
                    val artwork = it?.artwork ?: ""
                    urls.add(artwork)
                }
                // A fresh adapter is created on every bind; tapping a cell passes its index so the
                // detail screen can open on that image.
                val adapter = PositionedHeaderFooterAdapter<String>(context)
                    .setItemLayoutId(R.layout.item_find_pic)
                    .withData(medias)
                    .setItemBinder { holder, data, index ->
                        val iv_img = holder.getView<ImageView>(R.id.iv_img)
                        // Cells are square: one third of the screen width minus 36dp, used for both
                        // width and height across the three grid columns.
                        val size = ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(36f)) / 3f).toInt()
                        val linearLayoutParams = iv_img.layoutParams
                        linearLayoutParams.height = size
                        linearLayoutParams.width = size
                        iv_img.layoutParams = linearLayoutParams
                        iv_img.findLoad(data)
                        holder.itemView.setOnClick {
                            requireActivity().startActivity<ImageDetailActivity>(
                                "info" to moment,
                                "imgIndex" to index,
                                "from" to getPageType()
                            )
                        }
                    }
                rv_pic.adapter = adapter
                // Vertical scrolling is disabled so the grid lays out every row at full height
                // inside the outer list instead of scrolling on its own.
                val gridLayoutManager = object : GridLayoutManager(context, 3) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                rv_pic.layoutManager = gridLayoutManager
                // This listener consumes every touch that reaches it, and a finger lift opens the
                // comment detail the same way a tap on the row does.
                rv_pic.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        goToCommentDetail(moment, position)
                    }
                    true
                }
            }
            else -> {
                // With no media at all, the whole picture frame is hidden, not only its children.
                card_one.gone()
                rv_pic.gone()
                fl_pic.gone()
            }
        }
    }


    /**
     * The guards drop rows that are no longer tagged as video; releasing all videos first ensures
     * only one player runs at a time across the list.
     */
    private fun play(firstVisibleItemPosition: Int, findViewByPosition: View) {
        val moment = findViewByPosition.tag as? FindInfo.Moment ?: return
        if (!moment.isVideo()) {
            return
        }
        val media = moment.media?.get(0) ?: return
        val artwork = media.artwork
        val iv_video = findViewByPosition.findViewById<SampleVideoView>(R.id.video_view)
        Log.i("FindFragment", "call play: $firstVisibleItemPosition")
        // Both the URL and the position must match what handleImageData built for this player; a
        // recycled player showing another row fails the check and is restarted.
        val sameTag =
            (artwork == iv_video.playTag && firstVisibleItemPosition == iv_video.playPosition)
        if (sameTag && iv_video.isInPlayingState) {
            return
        }
        Log.i("FindFragment", "play: 播放 $firstVisibleItemPosition")
        GSYVideoManager.releaseAllVideos()
        iv_video.startPlayLogic()
    }

    /**
     * False for a null view, a view with no tag, or a tag that is not a Moment.
     */
    private fun isVideo(view: View?): Boolean {
        val tag = view?.tag
        val info = tag as? FindInfo.Moment
        return info?.isVideo() ?: false
    }

    /**
     * Binds one feed row: author header, text, time and distance, location, media, like and unlike
     * toggles, comment count, and buttons chosen by page type.
     */
    private fun bindListData(
        holder: Holder,
        moment: FindInfo.Moment,
        position: Int
    ) {
        val iv_head = holder.getView<ImageView>(R.id.iv_head)
        val userInfo = moment.userInfo
        iv_head.loader()
            .roundImage()
            .placeholder(R.drawable.head_default)
            .setErrorResource(R.drawable.head_default)
            .load(userInfo?.avatar)
        val nickname = userInfo?.nickname ?: ""
        // Names longer than 10 characters are cut to their first 10; for example, a 12-character
        // nickname loses its last 2.
        val subStr = if (nickname.length > 10) {
            nickname.substring(0, 10)
        } else {
            nickname
        }
        holder.setText(R.id.tv_name, subStr)
        val dt_sex = holder.getView<DrawableTextView>(R.id.dt_sex)
        val fl_age = holder.getView<FrameLayout>(R.id.fl_age)

        val sex = userInfo?.sex
        // Only sex == 1 gets the male icon and blue background; any other value, including null,
        // gets the female style.
        if (sex == 1) {
            dt_sex.setLeftDrawable(ContextCompat.getDrawable(dt_sex.context, R.drawable.ic_sex_male))
            fl_age.setBackgroundResource(R.drawable.button_9dp_86cdff)
        } else {
            dt_sex.setLeftDrawable(ContextCompat.getDrawable(dt_sex.context, R.drawable.ic_sex_female))
            fl_age.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
        }
        dt_sex.text = userInfo?.age.toString()
        val tv_car_desc = holder.getView<TextView>(R.id.tv_car_information)
        val carName = userInfo?.carName
        val carNo = userInfo?.carNo
        // The car line appears only when both name and plate are present, joined with a middle
        // dot.
        if (carName.isNullOrEmpty() || carNo.isNullOrEmpty()) {
            tv_car_desc.gone()
        } else {
            tv_car_desc.visible()
            tv_car_desc.text = "${userInfo?.carName} · ${userInfo?.carNo}"
        }
        val content = holder.getView<ExpandTextView>(R.id.etv_desc)
        val fl_content = holder.getView<FrameLayout>(R.id.fl_content)
        val gotContent = moment.content
        if (gotContent.isNullOrEmpty()) {
            fl_content.gone()
        } else {
            fl_content.visible()
            content.text = gotContent
        }
        val distance = moment.distance
        // A distance of "0m" is treated like no distance, so only the time is shown.
        if (distance.isNullOrEmpty() || distance == "0m") {
            holder.setText(R.id.tv_time, moment.time)

        } else {
            holder.setText(R.id.tv_time, "${moment.time} · $distance")
        }
        val location = moment.location
        val fl_location =
            holder.getView<FrameLayout>(R.id.fl_location)
        // Tapping the location opens the map at the moment's coordinates.
        if (location.isNullOrEmpty()) {
            fl_location.gone()
        } else {
            fl_location.visible()
            holder.setText(R.id.dt_location, location)
            fl_location.setOnClick {
                requireActivity().startActivity<MapActivity>(
                    "lat" to moment.lat,
                    "lng" to moment.lng
                )
            }
        }

        // Media is bound before the counters, and handleImageData clears and may set the row tag
        // used by autoplay.
        handleImageData(holder, moment, position)
        // zan
        val tv_zan_count = holder.getView<TextView>(R.id.tv_zan_count)
        // Local copy of the count that the click closure below updates and writes back to the
        // moment, so the next bind shows the new value.
        var like_cnt = moment.likeCnt ?: 0
        tv_zan_count.text = TopicHelper.imgDetailgetCount(like_cnt)
        val ll_zan = holder.getView<LinearLayout>(R.id.ll_zan)
        val cb_zan = holder.getView<CheckBox>(R.id.cb_zan)
        cb_zan.isChecked = moment.hasLiked
        val momentId = moment.id
        val baseActivity = activity as BaseActivity

        // The checkbox state before the flip decides the direction: with 5 likes and unchecked, a
        // tap makes 6, checks the box and sends a like request; a second tap returns to 5.
        fun zan() {
            if (cb_zan.isChecked) {
                like_cnt -= 1
                tv_zan_count.text = TopicHelper.imgDetailgetCount(like_cnt)
                TopicHelper.cancelLikeComment(baseActivity, momentId)
            } else {
                like_cnt += 1
                tv_zan_count.text = TopicHelper.imgDetailgetCount(like_cnt)
                TopicHelper.likeComment(baseActivity, momentId)
            }
            // Written back to the moment so recycled rows and later binds reflect the toggle
            // without reloading.
            cb_zan.isChecked = !cb_zan.isChecked
            moment.hasLiked = cb_zan.isChecked
            moment.likeCnt = like_cnt
        }

        ll_zan.setOnClick {
            zan()
        }
        // UNLIKE

        val tv_against_count = holder.getView<TextView>(R.id.tv_against_count)
        // Same toggle scheme as the likes, with a separate count, checkbox and pair of requests.
        var unLikeCount = moment.unlikeCnt ?: 0
        tv_against_count.text = TopicHelper.imgDetailgetCount(unLikeCount)

        val ll_against = holder.getView<LinearLayout>(R.id.ll_against)
        val cb_against = holder.getView<CheckBox>(R.id.cb_against)
        cb_against.isChecked = moment.hasUnliked
        ll_against.setOnClick {
            if (cb_against.isChecked) {
                unLikeCount -= 1
                tv_against_count.text = TopicHelper.imgDetailgetCount(unLikeCount)
                TopicHelper.cancelUnlikeComment(baseActivity, momentId)
            } else {
                unLikeCount += 1
                tv_against_count.text = TopicHelper.imgDetailgetCount(unLikeCount)
                TopicHelper.unLikeComment(baseActivity, momentId)
            }
            cb_against.isChecked = !cb_against.isChecked
            moment.hasUnliked = cb_against.isChecked
            moment.unlikeCnt = unLikeCount
        }
        // msg
        val dt_msg_count =
            holder.getView<DrawableTextView>(R.id.dt_msg_count)
        dt_msg_count.text = TopicHelper.imgDetailgetCount(moment.commentCnt ?: 0)
        val fl_msg_count = holder.getView<FrameLayout>(R.id.fl_msg_count)
        fl_msg_count.onClick {
            // With no comments yet, the detail screen is asked to open its comment dialog straight
            // away.
            goToCommentDetail(moment, position, (moment.commentCnt ?: 0) <= 0)
        }
        // 整体点击
        holder.itemView.onClick {
            goToCommentDetail(moment, position)
        }
        // 私聊
        val tv_chat = holder.getView<TextView>(R.id.tv_chat)
        // 删除
        val iv_delete = holder.getView<ImageView>(R.id.iv_delete)
        // 分享
        val iv_share = holder.getView<ImageView>(R.id.iv_share)
        // The mode decides which of chat, delete and share are visible; "follow" hides all three.
        when (getPageType()) {
            "my_debunk" -> {
                tv_chat.invisible()
                iv_delete.visible()
                iv_share.invisible()
                iv_delete.setOnClick {
                    showDeleteDialog(moment.id, position)
                }
            }
            "home_find" -> {
                // Rows whose author has no id show no actions and skip the name click, because
                // this return ends the bind here.
                val owner = moment.userInfo?.id
                if (owner.isNullOrEmpty()) {
                    tv_chat.invisible()
                    iv_delete.invisible()
                    iv_share.invisible()
                    return
                }
                val ll_name = holder.getView<LinearLayout>(R.id.ll_name)
                ll_name.onClick {
                    requireActivity().startActivity<HomePageActivity>(
                        "user_id" to userInfo?.id
                    )
                }
                // Chat is offered only on other users' moments; the chat screen opens after
                // fetchChatUser calls back with the peer's identity, name and avatar.
                if (moment.isOwner()) {
                    tv_chat.invisible()
                    iv_delete.invisible()
                    iv_share.invisible()
                } else {
                    tv_chat.visible()
                    iv_delete.invisible()
                    iv_share.invisible()
                    tv_chat.setOnClick {
                        ZhugeTracker.track("进入聊天页面", "首页“发现”页面【吆~】按钮")
                        val data = userInfo?.id ?: ""
                        IMBlacklistHelper.fetchChatUser(this, 1, data) { identity: String,
                                                                     name: String,
                                                                     avatar: String ->
                            requireActivity().startActivity<ChatActivity>(
                                "peer" to identity,
                                "name" to name,
                                "face_url" to avatar
                            )
                        }
                    }
                }

            }
            "other_home" -> {
                tv_chat.invisible()
                iv_delete.invisible()
                iv_share.visible()
                val shareInfo = moment.shareInfo
                // Share text and image URLs fall back to empty strings when the moment has no
                // share info.
                iv_share.setOnClick {
                    val title = shareInfo?.title ?: ""
                    val content = shareInfo?.subTitle ?: ""
                    val defImgUrl = shareInfo?.shareUrl ?: ""
                    val shareImgUrl = shareInfo?.picUrl ?: ""
                    ShareDialog.create(requireActivity(), "2", moment.id, title, content, defImgUrl, shareImgUrl)
                        .showAtLocation(it, Gravity.BOTTOM or Gravity.START, 0, 0)
                }
            }
            "follow" -> {
                tv_chat.invisible()
                iv_delete.invisible()
                iv_share.invisible()
            }
        }
    }

    /**
     * Opens the comment detail for a moment and, when that screen returns a moment, replaces the
     * row at the original position with it.
     */
    private fun goToCommentDetail(
        moment: FindInfo.Moment,
        position: Int,
        showCommentDialog: Boolean = false
    ) {
        val pageType = getPageType()
        // Maps the page type to the source code sent to the detail screen: "1" for own moments,
        // "2" for another user's page, "3" for home, follow and anything else; home and other-user
        // pages also log which tap opened it.
        val from: String = when (pageType) {
            "home_find" -> {
                if (showCommentDialog) {
                    ZhugeTracker.track("进入动态详情页面", "点击动态信息【评论】按钮")
                } else {
                    ZhugeTracker.track("进入动态详情页面", "首页 “发现”tab中点击动态信息")
                }
                "3"
            }
            "my_debunk" -> "1"
            "follow" -> "3"
            "other_home" -> {
                if (showCommentDialog) {
                    ZhugeTracker.track("进入动态详情页面", "他人主页“吐槽”tab中动态信息【评论按钮】")
                } else {
                    ZhugeTracker.track("进入动态详情页面", "他人主页点击动态信息")
                }
                "2"
            }
            else -> "3"
        }
        // ResultRequest delivers the returned Intent to the lambda below, which only acts when an
        // "info" moment is present.
        ResultRequest.of(requireActivity(), Intent(context, CommentDetailActivity::class.java)
            .putExtras(
                Bundle().apply {
                    putString("moment_id", moment.id ?: "")
                    putBoolean("showCommentDialog", showCommentDialog)
                    putString("page_type", pageType)
                    putString("from", from)
                }
            ))
            .start { intent: Intent ->
                val moment =
                    intent.getSerializableExtra("info") as FindInfo.Moment?
                if (null != moment) {
                    // The returned moment overwrites the list entry by position, then the whole
                    // adapter is refreshed.
                    requireView().findViewById<RefreshLayout>(R.id.find_list).list[position] = moment
                    requireView().findViewById<RefreshLayout>(R.id.find_list).adapter.notifyData()
                }
            }

    }


    /**
     * Asks for confirmation, then deletes through TopicHelper and updates the list only when the
     * callback reports success.
     */
    private fun showDeleteDialog(id: String?, position: Int) {
        CommonDialogBuilder(activity!!)
            .setMessage("确定要删除这条吐槽吗?")
            .setPositiveListener {
                TopicHelper.deleteTopic(activity as BaseActivity, id) { delete ->
                    if (delete) {
                        toast("删除成功")
                        val list = requireView().findViewById<RefreshLayout>(R.id.find_list).list
                        // The entry is removed from the backing list before any notification, so
                        // counts read below are already the new size.
                        list.removeAt(position)
                        val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.find_list)
                        val count = refreshLayout.list.size
                        // An emptied list calls autoRefresh(), the same call lazyLoad makes, instead of
                        // notifying a removal.
                        if (count == 0) {
                            requireView().findViewById<RefreshLayout>(R.id.find_list).autoRefresh()
                        } else {
                            (refreshLayout.adapter.asAdapter() as RecyclerView.Adapter<*>).notifyItemRemoved(
                                position
                            )
                            // Rows after the removed one are rebound so the positions captured in
                            // their click handlers move down; for example, with 5 rows left and
                            // position 2 removed, rows 2 to 4 are refreshed.
                            val realItemCount =
                                count
                            val itemCount = realItemCount - position
                            // When the last row was removed, position equals the new count and no
                            // row follows it, so no range update is sent.
                            if (realItemCount != position) {
                                (refreshLayout.adapter.asAdapter() as RecyclerView.Adapter<*>).notifyItemRangeChanged(
                                    position,
                                    itemCount
                                )
                            }
                        }

                    } else {
                        toast("删除失败")
                    }
                }

            }
            .build()
            .show()
    }

    // data
    private fun loadPageData(isRefresh: Boolean) {
        // A refresh always restarts from page 1; a load-more keeps the page reached by the last
        // successful response.
        if (isRefresh) {
            pageIndex = 1
        }
        // Own and other-user pages share one endpoint and tell users apart through the user_id
        // parameter; modes other than these three and "follow" use the discovery endpoint.
        val requestPath = when (getPageType()) {
            "my_debunk" -> "moments"
            "other_home" -> "moments"
            "follow" -> "follows"
            else -> "find"
        }
        // Location values are sent only if a location has been recorded; otherwise those
        // parameters are passed as null.
        val latestLocation = LocationHelper.latestLocation
        val build =
            HttpUtil.Builder("api/app/v1/$requestPath")
                .param("page", pageIndex.toString())
                .param("user_id", userId)
                .param("lng", latestLocation?.longitude)
                .param("lat", latestLocation?.latitude)
                .param("prov_name", latestLocation?.province)
                .param("city_name", latestLocation?.city)
                .param("dist_name", latestLocation?.district)
                .obGet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Binding to the lifecycle ends the request with the fragment, and results arrive on the
        // main thread where the list is updated.
        build.bindToLifecycle(this)
            .map { ApiResult(it) }
            .subscribe(Consumer { apiResult: ApiResult ->
                hideLoading()
                requireView().findViewById<RefreshLayout>(R.id.find_list).swipeRefreshLayout.isRefreshing =
                    false
                // The response is parsed only when showFailureToast returns true; otherwise the
                // handler stops after clearing the refresh indicator.
                if (!apiResult.showFailureToast(context)) {
                    return@Consumer
                }
                val data: String = apiResult.data
                val findInfo =
                    Gson().fromJson<FindInfo>(data, object : TypeToken<FindInfo>() {}.type)
                val list = findInfo.moments ?: emptyList()
                // Example: a refresh requests page 1 and leaves pageIndex at 2, so the next
                // load-more requests page 2 and leaves it at 3.
                pageIndex += 1
                // A refresh calls setData(list) and a load-more calls appendData(list).
                if (isRefresh) {
                    requireView().findViewById<RefreshLayout>(R.id.find_list).setData(list)
                } else {
                    requireView().findViewById<RefreshLayout>(R.id.find_list).appendData(list)
                }
                // Posting makes the autoplay check run after the new rows are laid out, since the
                // views it inspects do not exist yet.
                requireView().findViewById<RefreshLayout>(R.id.find_list).post(onScrollListener)

            }, Consumer { throwable: Throwable ->
                hideLoading()
                // On a network or parse error, the error view inflated in initView is shown and
                // the empty view is hidden so both never overlap.
                requireView().findViewById<RefreshLayout>(R.id.find_list).showError()
                requireView().findViewById<RefreshLayout>(R.id.find_list).emptyView.gone()
                throwable.printStackTrace()
            })
    }

    /**
     * Refreshes the list and scrolls to the top when a RefreshHomeList event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: RefreshHomeList) {
        // The home feed also accepts the event while not resumed if the event sets ignoreStatus,
        // as long as its view exists; other modes react only while resumed.
        if ("home_find" == getPageType()) {
            // 首页
            if (view == null || (!event.ignoreStatus && !isResumed)) {
                return
            }
        } else {
            if (!isResumed) {
                return
            }
        }
        // The refresh is started before scrolling back to the first row.
        requireView().findViewById<RefreshLayout>(R.id.find_list).autoRefresh()
        requireView().findViewById<RefreshLayout>(R.id.find_list).recyclerView.scrollToPosition(0)
    }

    /**
     * Wires the list: row binder, error view, refresh and load-more callbacks, the autoplay
     * listener, an empty view per mode, and the event subscription.
     */
    override fun initView(bundle: Bundle?) {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.layout_no_network, null)
        val find_list = requireView().findViewById<RefreshLayout>(R.id.find_list)
        find_list.apply {
            // Every row is bound by bindListData, which receives the adapter position used later
            // for replacing or removing the entry.
            setAdapter(
                PositionedHeaderFooterAdapter<FindInfo.Moment>(context)
                    .setItemLayoutId(R.layout.item_find_list)
                    .setItemBinder { holder, data, position ->
                        bindListData(holder, data, position)
                    }
            ); setBackToTopEnabled(false)
            // The no-network layout is inflated without a parent and passed to the list as the
            // view shown by showError.
            setErrorView(inflate)
            setOnRefreshListener(OnRefreshListener {
                loadPageData(true)
            })
            setOnLoadMoreListener(OnLoadMoreListener {
                loadPageData(false)
            })
            setLayoutManager(LinearLayoutManager(context)) }
        // Registered here, after the adapter and layout manager are set, because the listener
        // casts the manager to LinearLayoutManager.
        requireView().findViewById<RefreshLayout>(R.id.find_list).recyclerView.addOnScrollListener(onScrollListener)

        // The empty-state artwork and message follow the page type; another user's page also gets
        // its own layout.
        when (getPageType()) {
            "my_debunk" -> {
                requireView().findViewById<RefreshLayout>(R.id.find_list).noDataView(
                    R.drawable.img_no_tucao,
                    "您还没有发布过任何吐槽\n这里什么都没有"
                )
            }
            "follow" -> {
                requireView().findViewById<RefreshLayout>(R.id.find_list).noDataView(
                    R.drawable.img_no_follow,
                    "这里什么都没有"
                )
            }
            "other_home" -> {
                requireView().findViewById<RefreshLayout>(R.id.find_list).noDataView(
                    R.drawable.img_no_tucao,
                    "这里什么都没有",
                    R.layout.layout_no_data_other_home
                )
            }
            else -> {
                requireView().findViewById<RefreshLayout>(R.id.find_list).noDataView(
                    R.drawable.img_no_tucao,
                    "这里什么都没有"
                )
            }
        }

        // The check prevents a duplicate registration, which EventBus rejects, if initView runs
        // again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
