/*
 * Shows the URL list from the "imgs" extra in the zvp_img pager via ImagePagerAdapter, opening at
 * the "imgIndex" extra, or at the first page when it is absent.
 */
package com.privetor.yourcar.module.home

import android.os.Bundle
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.ui.home.ImagePagerAdapter
import kotlinx.android.synthetic.main.activity_img.*

class ImageActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_img

    override fun initView(savedInstanceState: Bundle?) {
        val imgs = intent.getStringArrayListExtra("imgs")
        zvp_img.adapter = ImagePagerAdapter(this, imgs)
        zvp_img.setCurrentItem(intent.getIntExtra("imgIndex", 0))
    }
}
