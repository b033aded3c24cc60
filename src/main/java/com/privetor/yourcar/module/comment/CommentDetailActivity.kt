/*
 * Shows one moment (a post) as a header above a paged list of its comments, and lets the user
 * like, dislike, reply to, share or delete within it. The list's refresh listener calls
 * loadPageData(true), which resets paging and also fetches the header through loadHeadDetail; the
 * header then flows through bindContentData into handleImageData. Load-more asks for the next
 * comment page and appends it. State shared across methods is the fetched moment in findListInfo,
 * which click handlers and updateCount modify and finish hands back, the paging counter, and the
 * unsent comment drafts in inputComments. The comment dialog calls back into this class to store
 * drafts and to trigger a reload once a comment is posted.
 */
package com.privetor.yourcar.module.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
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
import com.blankj.utilcode.util.SpanUtils
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.component.DrawableTextView
import com.privetor.yourcar.component.SampleVideoView
import com.privetor.yourcar.data.comment.CommentInfo
import com.privetor.yourcar.data.find.FindInfo
import com.privetor.yourcar.module.home.ImageDetailActivity
import com.privetor.yourcar.module.home.VideoActivity
import com.privetor.yourcar.module.im.ChatActivity
import app.im.login.IMBlacklistHelper
import com.privetor.yourcar.module.map.MapActivity
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import app.util.StringUtil
import app.util.colorOf as color
import app.util.hide as gone
import app.util.hide
import app.util.clickWithTrigger as onDebounceClick
import app.util.show
import app.util2.TopicHelper
import app.util2.ZhugeTracker
import app.util2.findLoad
import app.util2.loader
import com.privetor.yourcar.widget.share.ShareDialog
import app.ui.widget.LinkSpan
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
import demo.home.binding.TopicCommentDialog
import kotlinx.android.synthetic.main.activity_comment_detail.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * As the comment dialog's callback, getCommentHost passes this activity to the dialog,
 * onCommentSubmitted keeps unsent drafts, and onCommentPosted reloads the page.
 */
class CommentDetailActivity : BaseActivity(), TopicCommentDialog.CommentCallback {

    /**
     * The moment id is the key for the header request, the comment page requests, the moment-level
     * draft in inputComments and the share dialog.
     */
    private val momentId by lazy { intent.getStringExtra("moment_id") }
    /**
     * The header is inflated once, with no parent, and added as the list adapter's header, so it
     * takes adapter position 0. Every header lookup in this class goes through this view.
     */
    private val headView by lazy { layoutInflater.inflate(R.layout.head_comment_detail, null) }
    /**
     * Holds unsent draft text keyed by target id: momentId for a comment on the moment, a comment
     * id for a reply. An entry is dropped when the submitted text is empty.
     */
    private val inputComments by lazy { HashMap<String, String>() }
    /**
     * Makes sure the auto-opened comment dialog (the showCommentDialog extra) appears only on the
     * first header bind and not on each refresh.
     */
    private var firstLoadHead = true
    /**
     * This is the next 1-based comment page to request. A refresh resets it, and only a non-null
     * response advances it.
     */
    private var pageIndex = 1
    /**
     * Holds the moment from the latest successful header request. Like, dislike and comment-count
     * changes are written into it, and finish returns it to the caller.
     */
    private var findListInfo: FindInfo.Moment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }

    override fun getCommentHost(): CommentDetailActivity {
        return this
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbarView?.setTitle("评论")

        // Each comment row is bound by bindListData. The header view sits before the rows, so
        // adapter positions are one higher than list positions.
        val rvBuilder = PositionedHeaderFooterAdapter<CommentInfo.Comment>(this@CommentDetailActivity)
            .addHeader(headView)
            .setItemLayoutId(R.layout.item_comment_detail)
            .setItemBinder(this::bindListData)

        rl_comment.apply { setAdapter(rvBuilder)
                // A refresh reloads page 1 and the header, and load-more appends the next page.
                setBackToTopEnabled(false); setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadPageData(true)
                    }
                })
                setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore() {
                        loadPageData(false)
                    }
                })
                setLayoutManager(LinearLayoutManager(this@CommentDetailActivity)) }

        // The reload button in the no-network view restarts the list refresh through loadData.
        no_network.findViewById<android.view.View>(R.id.reload).onClick { loadData() } // the list holds its own "reload" too
    }

    /**
     * On refresh the header request and the page-1 request run independently and may complete in
     * either order. Example: a refresh requests "1" and pageIndex becomes 2; the next load-more
     * requests "2", appends the rows, and pageIndex becomes 3.
     */
    private fun loadPageData(isRefresh: Boolean) {
        if (isRefresh) {
            pageIndex = 1
            loadHeadDetail()
        }
        TopicHelper.getCommentList(this, momentId, "$pageIndex") { datas: List<CommentInfo.Comment?>? ->
            rl_comment.swipeRefreshLayout.isRefreshing = false
            datas ?: return@getCommentList
            // Paging advances only after a non-null response, so the next load-more asks for the
            // same page again after a failure.
            pageIndex++

            if (isRefresh) {
                rl_comment.setData(datas)
            } else {
                rl_comment.appendData(datas)
            }
        }
    }

    /**
     * Picks one of three header media layouts: a single sized card for a video or a lone image, a
     * three-column thumbnail grid for two or more images, or no media frame at all. The frame is
     * shown first, and only the last branch hides it again.
     */
    private fun handleImageData(moment: FindInfo.Moment) {
        val flPic = headView.find<FrameLayout>(R.id.fl_pic)
        flPic.show()
        val cardOne = headView.find<CardView>(R.id.card_one)
        val onePic = headView.find<ImageView>(R.id.iv_one_pic)
        val sampleVideoView = headView.find<SampleVideoView>(R.id.video_view)
        val rvPic = headView.find<RecyclerView>(R.id.rv_pic)

        if (moment.isVideo() || moment.onlyOneImg()) { //单图或者视频
            // If media is null, this block is skipped and the card and grid keep whatever
            // visibility they already had.
            moment.media?.get(0)?.let { media ->
                cardOne.show()
                rvPic.gone()

                // measureSize yields a (width, height) pair. It is applied to both the card and
                // the inner image, so the cover fills the card exactly.
                val imgAreaWH = media.measureSize()
                cardOne.layoutParams = cardOne.layoutParams.apply {
                    width = imgAreaWH.first
                    height = imgAreaWH.second
                }
                onePic.layoutParams = onePic.layoutParams.apply {
                    width = imgAreaWH.first
                    height = imgAreaWH.second
                }

                //视频：展示封面，点击进入视频页
                if (moment.isVideo()) {
                    sampleVideoView.show()
                    onePic.gone()
                    // If the player's thumb view is not an ImageView, the safe cast gives null and
                    // no cover is loaded.
                    val imageView = sampleVideoView.thumbImageView as? ImageView //静态图像放在播放控制控件的背景里
                    imageView?.findLoad(media.thumbnail)
                    // Autoplay is started only off mobile data; the cover image is shown in
                    // either case.
                    if (!NetworkUtils.isMobileData()) {
                        // play returns early when the player is already playing, so a header
                        // rebind on refresh does not restart the video.
                        play(media)
                    }

                    // Tapping the video opens the full video screen with the whole moment.
                    sampleVideoView.onClick {
                        startActivity<VideoActivity>("info" to moment)
                    }
                } else {//展示单张图像，点击看大图
                    sampleVideoView.gone()
                    onePic.show()
                    onePic.findLoad(media.thumbnail)
                    // The click is set on the card rather than the image, so the whole card area
                    // opens the large-image view.
                    cardOne.onDebounceClick {
                        startActivity<ImageDetailActivity>("info" to moment)
                    }
                }
            }
        } else if (moment.twoOrMoreImg()) {//多图
            cardOne.gone()
            rvPic.show()
            // Null media entries become empty strings rather than being skipped, so each grid
            // position matches its media index, and that position is passed as imgIndex.
            val thumbImage = mutableListOf<String>()
            val slideImage = mutableListOf<String>()
            moment.media!!.forEach {
                thumbImage.add(it?.thumbnail ?: "")
                slideImage.add(it?.artwork ?: "")
            }

            rvPic.adapter = PositionedHeaderFooterAdapter<String>(this@CommentDetailActivity)
                    .setItemLayoutId(R.layout.item_find_pic)
                    .withData(thumbImage)
                    .setItemBinder { holder: Holder, momentImg: String?, position: Int ->
                        holder.getView<ImageView>(R.id.iv_img).apply {
                            // The cell side is the screen width minus 36dp, split into three.
                            // Example: 1080 px width at density 3 gives 36dp = 108 px, so (1080 −
                            // 108) / 3 = 324 px square cells.
                            val wh = ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(36f)) / 3f).toInt()
                            layoutParams = layoutParams.apply {
                                height = wh
                                width = wh
                            }
                            findLoad(momentImg)
                            //点击看大图
                            holder.itemView.onDebounceClick {
                                startActivity<ImageDetailActivity>("info" to moment, "imgIndex" to position)
                            }
                        }
                    }

            // Vertical scrolling is turned off so the grid lays out all of its rows inside the
            // header and does not scroll on its own within the outer list.
            rvPic.layoutManager = object : GridLayoutManager(this@CommentDetailActivity, 3) {
                override fun canScrollVertically() = false
            }
        } else {
            //除以上情况无多媒体展示
            cardOne.gone()
            rvPic.gone()
            flPic.gone()
        }
    }

    private fun loadHeadDetail() {
        // The source value defaults to "3" when the caller passed no "from" extra.
        val from = intent.getStringExtra("from") ?: "3"
        TopicHelper.getCommentHeadDetail(this, momentId, from) { data: FindInfo.Moment? ->
            if (data != null) {

                no_network.gone()

                findListInfo = data
                bindContentData()

            } else {
                no_network.show()
            }
        }
    }

    override fun onCommentSubmitted(uuid: String, text: String?) {
        // Null or empty text removes the draft, and anything else is stored under the dialog's
        // target id. The two dialog openers read this map back to prefill text.
        if (StringUtil.isEmpty(text)) {
            inputComments.remove(uuid)
        } else {
            inputComments[uuid] = text!!
        }
    }

    /**
     * Fills the header from findListInfo and wires its clicks. It runs after every successful
     * header load, so the listeners are set again on each refresh.
     */
    private fun bindContentData() {
        val userInfo = findListInfo?.userInfo

        headView.apply {
            find<ImageView>(R.id.iv_head).loader()
                    .roundImage()
                    .placeholder(R.drawable.head_default)
                    .setErrorResource(R.drawable.head_default)
                    .load(userInfo?.avatar)

            find<TextView>(R.id.tv_name).text = userInfo?.nickname

            val viewByAge = find<DrawableTextView>(R.id.dt_sex)
            val flSex = find<FrameLayout>(R.id.fl_age)
            // Sex value 1 gets the male icon and blue badge. Any other value, including null, gets
            // the female style.
            if (userInfo?.sex == 1) {
                viewByAge.setLeftDrawable(ContextCompat.getDrawable(viewByAge.context, R.drawable.ic_sex_male))
                flSex.setBackgroundResource(R.drawable.button_9dp_86cdff)
            } else {
                viewByAge.setLeftDrawable(ContextCompat.getDrawable(viewByAge.context, R.drawable.ic_sex_female))
                flSex.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
            }

            viewByAge.text = userInfo?.age.toString()

            find<TextView>(R.id.tv_car_information).apply {
                // The car line appears only when both the car name and the number are non-empty,
                // joined as "name · number".
                if (!userInfo?.carName.isNullOrEmpty() && !userInfo?.carNo.isNullOrEmpty()) {
                    show()
                    text = "${userInfo?.carName} · ${userInfo?.carNo}"
                } else {
                    gone()
                }
            }


            val content = findListInfo?.content
            val tvDesc = find<TextView>(R.id.tv_desc)
            val flContent = find<FrameLayout>(R.id.fl_content)
            if (content.isNullOrEmpty()) {
                flContent.gone()
            } else {
                flContent.show()
                tvDesc.text = content
            }

            val tvTime = find<TextView>(R.id.tv_time)
            // Distance is appended unless it is empty or exactly "0m". Example: time "10:20" with
            // distance "1.2km" shows "10:20 · 1.2km", while "0m" shows just "10:20".
            if (!findListInfo?.distance.isNullOrEmpty() && findListInfo?.distance != "0m") {
                tvTime.text = "${findListInfo?.time} · ${findListInfo?.distance}"
            } else {
                tvTime.text = findListInfo?.time
            }


            val flLocation = find<FrameLayout>(R.id.fl_location)
            // The let is not a safe call, so it runs for null too, and isNullOrEmpty hides the
            // location row in that case.
            findListInfo?.location.let {
                if (it.isNullOrEmpty()) {
                    flLocation.gone()
                } else {
                    flLocation.show()
                    find<DrawableTextView>(R.id.dt_location).text = it
                    // The map gets lat and lng read from findListInfo at click time, not at bind
                    // time.
                    flLocation.onDebounceClick {
                        startActivity<MapActivity>("lat" to findListInfo?.lat, "lng" to findListInfo?.lng)
                    }
                }
            }

            // The non-null assertion relies on this method running only after loadHeadDetail has
            // stored a non-null moment.
            handleImageData(findListInfo!!)

            //点赞
            val tvZanCount = find<TextView>(R.id.tv_zan_count)
            // The count lives in a local captured by the click handler. Each click updates it at
            // once, before any server reply, and writes both count and state back to findListInfo.
            // Example: likeCnt 4 with hasLiked true; a click shows 3, sends the cancel request and
            // unchecks the box.
            var zanPraise = findListInfo?.likeCnt ?: 0
            tvZanCount.text = TopicHelper.imgDetailgetCount(zanPraise)
            val llZan = find<LinearLayout>(R.id.ll_zan)
            find<CheckBox>(R.id.cb_zan).apply {
                val id = findListInfo?.id
                isChecked = findListInfo!!.hasLiked
                llZan.onDebounceClick {
                    // The checkbox state before the toggle decides whether this click cancels or
                    // adds. The box is flipped only after the request is sent. Like and dislike
                    // are tracked separately, so one does not clear the other.
                    if (isChecked) {
                        zanPraise--
                        tvZanCount.text = TopicHelper.imgDetailgetCount(zanPraise)
                        TopicHelper.cancelLikeComment(this@CommentDetailActivity, id)
                    } else {
                        zanPraise++
                        tvZanCount.text = TopicHelper.imgDetailgetCount(zanPraise)
                        TopicHelper.likeComment(this@CommentDetailActivity, id)
                    }
                    findListInfo?.likeCnt = zanPraise
                    isChecked = !isChecked
                    findListInfo?.hasLiked = isChecked
                }
            }

            // Dislike mirrors the like logic using unlikeCnt and hasUnliked, with its own captured
            // counter.
            var cbTapCount = findListInfo?.unlikeCnt ?: 0
            val tvAgainstCount = find<TextView>(R.id.tv_against_count)
            tvAgainstCount.text = TopicHelper.imgDetailgetCount(cbTapCount)
            val llAgainst = find<LinearLayout>(R.id.ll_against)
            find<CheckBox>(R.id.cb_against).apply {
                val id = findListInfo?.id
                isChecked = findListInfo!!.hasUnliked
                llAgainst.onDebounceClick {
                    if (isChecked) {
                        cbTapCount--
                        tvAgainstCount.text = TopicHelper.imgDetailgetCount(cbTapCount)
                        TopicHelper.cancelUnlikeComment(this@CommentDetailActivity, id)
                    } else {
                        cbTapCount++
                        tvAgainstCount.text = TopicHelper.imgDetailgetCount(cbTapCount)
                        TopicHelper.unLikeComment(this@CommentDetailActivity, id)
                    }
                    findListInfo?.unlikeCnt = cbTapCount
                    isChecked = !isChecked
                    findListInfo?.hasUnliked = isChecked
                }
            }

            // A missing comment count is treated as 0, which hides the "所有评论" label.
            updateCount(findListInfo?.commentCnt ?: 0)


            //去评论
            find<FrameLayout>(R.id.fl_msg_count).onClick {
                showTopicCommentDialog()
            }

            // The chat button is hidden for the moment's owner and when the page type is "follow".
            // The page type defaults to "home_find".
            val pageType = intent.getStringExtra("page_type") ?: "home_find"
            val tvChat = find<TextView>(R.id.tv_chat)
            if (findListInfo?.isOwner() == true) {
                tvChat.hide()
            } else if (pageType == "follow") {
                tvChat.hide()
            } else {
                tvChat.show()
                tvChat.setBackgroundResource(R.drawable.shape_comment_detail_chat_background)
                tvChat.setTextColor(color(R.color.white))

                tvChat.onClick {
                    // The chat partner is resolved from the author id, or "" when it is absent,
                    // and the chat screen opens with the identity, nickname and avatar returned by
                    // the helper.
                    IMBlacklistHelper.fetchChatUser(this@CommentDetailActivity, 5, userInfo?.id ?: "") { identify, nick, avatar ->
                        startActivity<ChatActivity>("peer" to identify, "name" to nick, "face_url" to avatar)
                    }
                }
            }

            find<LinearLayout>(R.id.ll_name).onClick {
                startActivity<HomePageActivity>("user_id" to userInfo?.id)
            }
        }

        val shareInfo = findListInfo?.shareInfo
        // The more button logs a tracking event, then opens the share dialog anchored at the
        // bottom start. Any missing share field is passed as "".
        toolbarView?.addMenuItem(R.drawable.ic_comment_detail_more, View.OnClickListener { view ->
            ZhugeTracker.track("动态详情页面相关", "动态详情页面右上角更多")
            val id = this@CommentDetailActivity.momentId
            ShareDialog.create(this, "2", id, shareInfo?.title ?: "", shareInfo?.subTitle ?: "",
                    shareInfo?.shareUrl ?: "", shareInfo?.picUrl ?: "", "commentDetail")
                    .showAtLocation(view, Gravity.BOTTOM or Gravity.START, 0, 0)
        })

        tv_comment.onClick {
            showTopicCommentDialog()
        }

        // When the caller asks for it, the moment comment dialog opens once, on the first header
        // bind only.
        if (intent.getBooleanExtra("showCommentDialog", false) && firstLoadHead) {
            firstLoadHead = false
            showTopicCommentDialog()
        }
    }

    private fun updateCount(count: Int) {
        // Writes the count back into findListInfo so a later delete can decrement it and finish
        // returns it. Example: count 12 sets both labels from imgDetailgetCount(12), and the
        // "所有评论" label shows it in parentheses.
        findListInfo?.commentCnt = count
        val allCount = TopicHelper.imgDetailgetCount(count)
        headView.find<DrawableTextView>(R.id.dt_msg_count).text = allCount
        val tvAllComment = headView.find<TextView>(R.id.tv_all_comment)
        if (count > 0) {
            tvAllComment.show()
            tvAllComment.text = "所有评论($allCount)"
        } else {
            tvAllComment.gone()
        }
    }

    //回复评论 子评论
    private fun showCommentDialog(commentId: String?, userInfo: CommentInfo.Comment.UserInfo?) {
        // Opens the reply dialog as type 2, aimed at the comment id and prefilled with any draft
        // saved for that comment. The hint is "回复" plus the commenter's nickname.
        TopicHelper.showCommentDialog(this@CommentDetailActivity, inputComments[commentId], momentId, 2, commentId, "回复${userInfo?.nickname}")
    }

    //评论这个动态
    private fun showTopicCommentDialog() {
        // Opens the top-level dialog as type 1, aimed at the moment, with the draft stored under
        // momentId.
        TopicHelper.showCommentDialog(this@CommentDetailActivity, inputComments[momentId], momentId, 1, momentId)
    }


    /**
     * Binds one comment row. The position captured here is the list position without the header,
     * which is why the delete handler adds one when it notifies the adapter.
     */
    private fun bindListData(holder: Holder, comment: CommentInfo.Comment, position: Int) {
        val user = comment.userInfo
        val id = comment.id
        holder.getView<ImageView>(R.id.iv_head).loader()
                .roundImage()
                .setErrorResource(R.drawable.head_default)
                .placeholder(R.drawable.head_default)
                .load(user?.avatar)
        holder.setText(R.id.tv_name, user?.nickname)

        // Tapping the name row opens the commenter's homepage.
        holder.getView<LinearLayout>(R.id.ll_name).onClick {
            startActivity<HomePageActivity>("user_id" to comment.userInfo?.id)
        }
        val dtSex = holder.getView<DrawableTextView>(R.id.dt_sex)
        val flSex = holder.getView<FrameLayout>(R.id.fl_age)
        if (user?.sex == 1) {
            dtSex.setLeftDrawable(ContextCompat.getDrawable(dtSex.context, R.drawable.ic_sex_male))
            flSex.setBackgroundResource(R.drawable.button_9dp_86cdff)
        } else {
            dtSex.setLeftDrawable(ContextCompat.getDrawable(dtSex.context, R.drawable.ic_sex_female))
            flSex.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
        }
        dtSex.text = user?.age.toString()

        holder.getView<TextView>(R.id.tv_car_information).apply {
            if (!user?.carName.isNullOrEmpty() && !user?.carNo.isNullOrEmpty()) {
                show()
                text = "${user?.carName} · ${user?.carNo}"
            } else {
                gone()
            }
        }

        holder.getView<TextView>(R.id.tv_content).apply {
            val reply = comment.replyUser
            // When the comment replies to a named user, the text becomes "回复 " plus a clickable
            // nickname that opens that user's homepage, then ": " and the content. A tap elsewhere
            // on the text opens the reply dialog.
            if (reply != null && !StringUtil.isEmpty(reply.nickname)) {
                onClick {
                    showCommentDialog(id, user)
                }

                //回复谁【可点击】：【评论内容】
                SpanUtils.with(this).run {
                    append("回复 ")
                    append(reply.nickname.toString()).setClickSpan(LinkSpan {
                        //点回复谁，跳到他那
                        startActivity<HomePageActivity>("user_id" to reply.id)
                    })

                    append(": " + comment.content)
                }.create()
            } else {
                //直接内容
                text = comment.content
            }
        }

        val tvZanCount = holder.getView<TextView>(R.id.tv_zan_count)
        // These counters are captured per bind; each click writes the count and state back to the
        // comment, so a rebound row starts from them.
        var zanPraise = comment.likeCnt ?: 0
        tvZanCount.text = TopicHelper.imgDetailgetCount(zanPraise)
        val llZan = holder.getView<LinearLayout>(R.id.ll_zan)
        val cbZan = holder.getView<CheckBox>(R.id.cb_zan)
        cbZan.isChecked = comment.hasLike
        // A row like goes to likeTopic or cancelLikeTopic with the comment id. The count changes
        // at once, before any server reply.
        llZan.onDebounceClick {
            if (cbZan.isChecked) {
                zanPraise--
                tvZanCount.text = TopicHelper.imgDetailgetCount(zanPraise)
                TopicHelper.cancelLikeTopic(this@CommentDetailActivity, id)
            } else {
                zanPraise++
                tvZanCount.text = TopicHelper.imgDetailgetCount(zanPraise)
                TopicHelper.likeTopic(this@CommentDetailActivity, id)
            }
            cbZan.isChecked = !cbZan.isChecked
            comment.likeCnt = zanPraise
            comment.hasLike = cbZan.isChecked
        }

        val tvCbTap = holder.getView<TextView>(R.id.tv_against_count)
        var cbTapCount = comment.unlikeCnt ?: 0
        tvCbTap.text = TopicHelper.imgDetailgetCount(cbTapCount)

        holder.getView<CheckBox>(R.id.cb_against).apply {
            isChecked = comment.hasUnlike
            // Row dislike works the same way through unLikeTopic or cancelUnlikeTopic, and writes
            // unlikeCnt and hasUnlike back to the comment.
            holder.getView<LinearLayout>(R.id.ll_against).onDebounceClick {
                if (isChecked) {
                    cbTapCount--
                    tvCbTap.text = TopicHelper.imgDetailgetCount(cbTapCount)
                    TopicHelper.cancelUnlikeTopic(this@CommentDetailActivity, id)
                } else {
                    cbTapCount++
                    tvCbTap.text = TopicHelper.imgDetailgetCount(cbTapCount)
                    TopicHelper.unLikeTopic(this@CommentDetailActivity, id)
                }
                isChecked = !isChecked
                comment.unlikeCnt = cbTapCount
                comment.hasUnlike = isChecked
            }
        }

        //跟自己无关的不显示删除
        val tvDelete = holder.getView<TextView>(R.id.tv_delete)
        // The delete button appears only on the user's own comments. On failure a toast is shown
        // and the list is left unchanged.
        if (comment.isOwner()) {
            tvDelete.show()
            tvDelete.onClick {
                TopicHelper.deleteComment(this@CommentDetailActivity, id) {
                    if (it) {
                        rl_comment.list.removeAt(position)
                        val adapter = rl_comment.adapter.asAdapter() as RecyclerView.Adapter<*>
                        //为什么加1？因为列表从1开始计数，需要加上head
                        adapter.notifyItemRemoved(position + 1)
                        // The header count is decremented from findListInfo's value, so the labels
                        // drop by one.
                        updateCount((findListInfo?.commentCnt ?: 0) - 1)
                        val size = rl_comment.list.size
                        // Rows after the deleted one are rebound so their captured positions shift
                        // down. Example: 5 comments, delete position 1: list size 4,
                        // notifyItemRangeChanged(2, 3) covers adapter rows 2 to 4. Deleting the
                        // last row makes position equal to size, so this step is skipped.
                        if (position != size) {
                            adapter.notifyItemRangeChanged(position + 1, size - position)
                        }
                    } else {
                        showToast("删除失败")
                    }
                }
            }
        } else {
            tvDelete.gone()
        }

        holder.setText(R.id.tv_time, comment.time)

        // A tap anywhere else on the row opens the reply dialog for this comment.
        holder.itemView.onClick {
            //回复子评论
            showCommentDialog(id, user)
        }
    }


    override fun loadData() {
        // Starts the list's refresh, both on first load and from the no-network reload button.
        rl_comment.autoRefresh()
    }

    override fun onCommentPosted() {
        // After a comment is posted the list is refreshed the same way loadData does it.
        rl_comment.autoRefresh()
    }


    override fun finish() {
        // Every finish returns the current moment, including changed like and comment counts, as
        // "info" with RESULT_OK. It is null if the header never loaded.
        val intent = Intent()
        intent.putExtra("info", findListInfo)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onDestroy() {
        // Releases the shared video player when the screen is destroyed, so playback does not
        // outlive the activity.
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }


    override fun onPause() {
        super.onPause()
        // Pauses the shared video manager along with the activity. onResume resumes it when the
        // activity comes back.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume(false)
    }

    private fun play(media: FindInfo.Moment.Media) {
        // Plays the full media URL (artwork) in the header player, while the cover shows the
        // thumbnail. Playback loops, caches while playing, has touch gestures off in normal and
        // full-screen, shows no Wi-Fi tip and uses size-based auto full-screen.
        val videoView = headView.find<SampleVideoView>(R.id.video_view)
        if (videoView.isInPlayingState) return

        GSYVideoOptionBuilder()
            .setLooping(true)
            .setCacheWithPlay(true)
            .setIsTouchWiget(false)
            .setIsTouchWigetFull(false)
            .setNeedShowWifiTip(false)
            .setAutoFullWithSize(true)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    // Muting is applied on the shared manager once the video is prepared, so
                    // autoplay starts silent.
                    GSYVideoManager.instance().setNeedMute(true)
                }
            })
            .setUrl(media.artwork)
            .build(videoView)

        videoView.startPlayLogic()
    }
}
