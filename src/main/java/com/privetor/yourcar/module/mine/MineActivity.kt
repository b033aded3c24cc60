/*
 * Builds the profile hub. The avatar and nickname open the user's own home page, and each menu row
 * starts its screen with no extras. Avatar and nickname are read from UserInfo in onResume rather
 * than in initView.
 */
package com.privetor.yourcar.module.mine

import android.os.Bundle
import android.view.View
import app.base.ui.BaseActivity
import app.util2.UserInfo
import app.util2.loader
import com.privetor.yourcar.R
import com.privetor.yourcar.module.follow.FollowActivity
import com.privetor.yourcar.module.mine.my_debunk.MyDebunkActivity
import com.privetor.yourcar.module.mine.my_garage.MyGarageActivity
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.privetor.yourcar.module.settings.SettingsActivity
import kotlinx.android.synthetic.main.activity_mine.*
import org.jetbrains.anko.startActivity

/**
 * 我的:头像昵称,以及我的吐槽、谁看过我、意见与反馈、关于我们、我的关注、我的车库、设置
 */
class MineActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_mine

    override fun initView(savedInstanceState: Bundle?) {
        toolbarView?.setTitle("我的")
        // A single listener shared by avatar and nickname. It passes the current user id under
        // user_id, so the home page opens the user's own profile.
        val openHome = View.OnClickListener { startActivity<HomePageActivity>("user_id" to UserInfo.userId) }
        iv_mine_avatar.setOnClickListener(openHome)
        tv_mine_nickname.setOnClickListener(openHome)
        mine_debunk.setOnClickListener { startActivity<MyDebunkActivity>() }
        mine_visitor.setOnClickListener { startActivity<ReviewActivity>() }
        mine_suggestion.setOnClickListener { startActivity<SuggestionActivity>() }
        mine_about.setOnClickListener { startActivity<AboutUsActivity>() }
        mine_follow.setOnClickListener { startActivity<FollowActivity>() }
        mine_garage.setOnClickListener { startActivity<MyGarageActivity>() }
        mine_settings.setOnClickListener { startActivity<SettingsActivity>() }
    }

    override fun onResume() {
        super.onResume()
        // 编辑资料后返回时刷新头像和昵称
        iv_mine_avatar.loader().roundImage()
            .setErrorResource(R.drawable.head_default).placeholder(R.drawable.head_default)
            .load(UserInfo.avatar ?: "")
        // A null nickname leaves the text empty.
        tv_mine_nickname.text = UserInfo.nickname
    }
}
