/*
 * Builds one chat-message row in code and rebinds it to a message each time decorator runs. The
 * constructor creates a time label, two stacked avatar views (initials text and image) and a
 * horizontal container holding the subclass's message view plus a retry icon, all inside a
 * FrameLayout. decorator then mirrors the row for own versus received messages, chooses which
 * avatar shows, sets visibility and click handlers, and finally hands the message to
 * decoratorItemView. Subclasses supply the message view, its binding, the long-press anchor and
 * optionally a trimmed menu list.
 */
package com.branerio.imui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.privetor.yourcar.R
import app.im.base.common.AppConfig
import app.util.hide
import app.util.setVisible
import app.util.show
import com.branerio.imui.help.MessageMenu
import com.branerio.imui.interfaces.IMViewClick
import com.branerio.imui.interfaces.IimMsg
import com.branerio.imui.interfaces.ImageLoadListener
import com.branerio.imui.model.MenuAction
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

abstract class RealImView(val mContext: Context) : LinearLayout(mContext), ImView, IMViewClick {

    /**
     * Fixed id given to the subclass's message view, so the same view keeps this id across every
     * row.
     */
    @SuppressLint("ResourceType")
    @IdRes
    private val contentViewId: Int = 16746496
    private var tvTime: TextView? = null
    private var tvHeader: TextView? = null
    private var ivHeader: ImageView? = null
    private var itemView: View? = null
    private var ivFail: ImageView? = null


    /**
     * Horizontal container that decorator empties and refills on every bind; it holds itemView and
     * ivFail.
     */
    private var llContent: LinearLayout? = null
    /**
     * Top padding of 15dp separates consecutive rows; the time label adds a further 20dp bottom
     * margin below itself.
     */
    init {
        setOrientation(LinearLayout.VERTICAL)
        setLayoutParams(ViewGroup.LayoutParams(matchParent, wrapContent))
        setPadding(paddingLeft, dip(15), paddingRight, paddingBottom)

        tvTime = textView {
            val timeLp = LinearLayout.LayoutParams(wrapContent, dip(20)).apply {
                bottomMargin = dip(20)
                gravity = Gravity.CENTER_HORIZONTAL
            }
            layoutParams = timeLp
            background = resources.getDrawable(R.drawable.im_time_back)
            textColor = Color.WHITE
            textSize = 12f
            gravity = Gravity.CENTER
            includeFontPadding = false
            setPadding(dip(6), paddingTop, dip(6), paddingBottom)
        }

        // The avatars and the content container overlap inside this FrameLayout; only gravity and
        // padding keep them apart.
        frameLayout {
            tvHeader = textView {
                gravity = Gravity.CENTER
                textColor = Color.WHITE
                textSize = 15f
                background = resources.getDrawable(R.drawable.im_header_back)
                layoutParams =
                        FrameLayout.LayoutParams(dip(41), dip(41)).apply {
                            leftMargin = dip(15)
                            rightMargin = dip(15)
                        }
            }

            ivHeader = imageView {
                layoutParams =
                        FrameLayout.LayoutParams(dip(41), dip(41))
                                .apply {
                                    leftMargin = dip(15)
                                    rightMargin = dip(15)
                                }
            }


            var contentLayout = linearLayout {
                // Each avatar takes a 15dp margin plus 41dp width, which is 56dp, so 63dp of side
                // padding leaves a 7dp gap between the avatar and the message view on either side.
                setPadding(dip(63), paddingTop, dip(63), paddingBottom)
                orientation = LinearLayout.HORIZONTAL
                // createItemView runs inside the base constructor, before the subclass's own
                // property initializers, so it must not depend on subclass state set there.
                itemView = createItemView(this@linearLayout)
                itemView?.id = contentViewId
                addView(itemView)
                ivFail = imageView {
                    val p = dip(8)
                    setPadding(p, p, p, p)
                    setImageResource(R.drawable.im_fail)
                }
            }



            llContent = contentLayout
        }
    }

    /**
     * Every setting is written on each call, because a recycled row may still hold values from an
     * earlier message.
     */
    override fun decorator(item: IimMsg) {
        tvHeader?.let {
            val layoutParams = it.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = if (item.isSelf()) Gravity.RIGHT else Gravity.LEFT
            it.layoutParams = layoutParams
        }
        ivHeader?.let {
            var layoutParams = it.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = if (!item.isSelf()) Gravity.LEFT else Gravity.RIGHT
            it.layoutParams = layoutParams
        }
        itemView?.layoutParams = LinearLayout.LayoutParams(
                wrapContent,
                wrapContent)
        ivFail?.let {
            it.layoutParams = LinearLayout.LayoutParams(dip(36), dip(36))
        }
        // Re-adding in a different order mirrors the row: received messages show the view and then
        // the icon from the start edge, own messages show the icon and then the view from the end
        // edge, so the icon always sits on the inner side.
        llContent?.removeAllViews()
        if (!item.isSelf()) {
            llContent?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            llContent?.addView(itemView)
            llContent?.addView(ivFail)
        } else {
            llContent?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            llContent?.addView(ivFail)
            llContent?.addView(itemView)
        }
        // Only status 3 reveals the retry icon; every other status hides it.
        if (item.status() == 3) {
            ivFail?.let {
                it.show()
            }
        } else {
            ivFail?.let {
                it.hide()
            }
        }

        // Tapping the retry icon resends the message's source through the messenger, if one is
        // configured.
        ivFail?.let {
            it.click {
                AppConfig.messenger(this.context)?.let { messenger ->
                    messenger.send(item.source(), true)
                }

            }
        }

        tvHeader?.let {
            it.click {
                AppConfig.headerClickListener()?.onHeaderClick(item.userId())
            }
        }
        ivHeader?.let {
            it.click {
                AppConfig.headerClickListener()?.onHeaderClick(item.userId())
            }
        }
        // A missing or empty nickname falls back to the user id, and only the last two characters
        // are kept, so "abcdef" becomes "ef".
        item.nickName().let {
            var name = if (it.isNullOrEmpty()) item.userId() else it
            if (name.length > 2) {
                name = name.substring(name.length - 2)
            }
            tvHeader?.text = name
        }
        // The initials view starts hidden and is shown only when there is no avatar URL; otherwise
        // the image view is shown.
        tvHeader?.visibility = View.GONE
        var avatarUrl = if (TextUtils.isEmpty(item.avatar())) "" else item.avatar()
        if (avatarUrl.isEmpty()) {
            tvHeader?.visibility = View.VISIBLE
            ivHeader?.visibility = View.GONE
        } else {
            ivHeader?.visibility = View.VISIBLE
            AppConfig.imageLoader().load(avatarUrl, ivHeader!!, object : ImageLoadListener {
                // Returns false when no bitmap arrived; otherwise it installs a circular,
                // anti-aliased copy and returns true.
                override fun onLoaded(bitmap: Bitmap?): Boolean {
                    bitmap.run {
                        if (this == null) return false
                        val rounded = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
                        rounded.isCircular = true
                        rounded.setAntiAlias(true)
                        ivHeader?.setImageDrawable(rounded)
                    }
                    return true
                }

                override fun onFinish() {

                }

                // Both start and onFailed show the same placeholder as the initials background, so
                // an unloaded avatar still shows a plain circle.
                override fun start() {
                    ivHeader?.let {
                        it.setImageResource(R.drawable.im_header_back)
                    }
                }

                override fun onFailed() {
                    ivHeader?.let {
                        it.setImageResource(R.drawable.im_header_back)
                    }
                }
            })
        }



        tvTime?.let {
            // Visible only when the time is non-null, non-empty and showTime is 1; a null time
            // makes the comparison true and so hides the label.
            it.setVisible(!(item.time()?.isNullOrEmpty() != false || item.showTime() != 1))
        }
        tvTime?.text = (item.time() ?: "")
        floatBaseView().setOnLongClickListener(View.OnLongClickListener {
            // actions limited to own messages are left out for received ones
            MessageMenu.show(context, item.source(), getMenuAction(MessageMenu.builtinList.filter { if (it.onlySelf()) item.isSelf() else true } as MutableList<MenuAction>), rootView, floatBaseView())
            // Returning false reports the long press as not consumed.
            return@OnLongClickListener false
        })
        itemView?.setOnClickListener {
            // The global listener returns a nullable Boolean; only an explicit true skips the
            // subclass's msgClick, so null (no listener) or false falls through.
            var handled = AppConfig.msgClickListener()?.onMsgClick(it, item)
            if (handled != true) {
                msgClick(it, item)
            }

        }
        // Runs last, so the subclass binds its view after the row layout and handlers are set.
        decoratorItemView(item)
    }

    /**
     * View the long-press menu is attached to and shown against.
     */
    abstract fun floatBaseView(): View
    override fun msgClick(view: View, msg: IimMsg) {

    }

    abstract fun createItemView(contentView: LinearLayout): View
    abstract fun decoratorItemView(item: IimMsg)

    /**
     * Hook for subclasses to adjust the already filtered menu list; the default returns it
     * unchanged.
     */
    open fun getMenuAction(actions: MutableList<MenuAction>): MutableList<MenuAction> {
        return actions
    }

    override fun get(): View {

        return this
    }
}
