/*
 * Pages through image URLs, creating one full-size ImageView per page, loading it with Glide, and
 * removing it when the pager destroys the page. The view itself is the page key, which
 * isViewFromObject compares by identity. A tap on any page calls the optional OnTapListener.
 */
package com.privetor.yourcar.ui.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * 大图浏览:每页一张图,点击回调 onTap
 */
class ImagePagerAdapter(private val context: Context, images: List<String>?) : PagerAdapter() {

    /**
     * A null list becomes empty, giving a pager with zero pages.
     */
    private val images: List<String> = images ?: emptyList()
    private var onTapListener: OnTapListener? = null

    interface OnTapListener {
        fun onTap()
    }

    fun setOnTapListener(l: OnTapListener) {
        onTapListener = l
    }

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setOnClickListener { onTapListener?.onTap() }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Glide.with(context).load(images[position]).into(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // instantiateItem returns the view as the key, so the key can be removed directly.
        container.removeView(`object` as View)
    }
}
