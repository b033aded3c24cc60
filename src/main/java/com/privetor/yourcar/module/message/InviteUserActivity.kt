/*
 * Invite screen: the contacts icon asks for READ_CONTACTS through PermissionRequest and then opens
 * LocalContactActivity. The WeChat and QQ icons share an invite link through ShareUtil, and the
 * search bar opens SearchUserActivity. Each invite path logs a ZhugeTracker event first, and the
 * share content comes from UrlConfig.Urls.commonParamInfo().
 */
package com.privetor.yourcar.module.message

import android.Manifest
import android.os.Bundle
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.util.isNull
import app.util.clickWithTrigger as setClickListener
import com.privetor.yourcar.module.share.ShareUtil
import app.util2.UrlConfig
import app.util2.ZhugeTracker
import app.permission.PermissionRequest
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_invite_user.*
import org.jetbrains.anko.startActivity

/**
 *
 * 邀请用户Activity
 */

class InviteUserActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_invite_user

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("搜索用户")
        iv_contact.setClickListener {
            // The event is logged and LocalContactActivity opened only inside the first callback
            // given to check, with null passed as the second.
            PermissionRequest.request(this, *arrayOf(Manifest.permission.READ_CONTACTS))
                    .check({
                        ZhugeTracker.track("邀请好友相关","“搜索好友”页面邀请通讯录好友","操作")
                        startActivity<LocalContactActivity>()
                    }, null)

        }
        iv_wx.setClickListener {
            ZhugeTracker.track("邀请好友相关","“搜索好友”页面邀请微信好友","操作")
            doShare(SHARE_MEDIA.WEIXIN)
        }
        iv_qq.setClickListener {
            ZhugeTracker.track("邀请好友相关","“搜索好友”页面邀请qq好友","操作")
            doShare(SHARE_MEDIA.QQ)
        }
        ll_search.setClickListener { startActivity<SearchUserActivity>() }
    }

    private fun doShare(share_media: SHARE_MEDIA) {
        val commonParamInfo = UrlConfig.Urls.commonParamInfo()
        val share = commonParamInfo?.share
        val inviteFriends = share?.inviteFriends
        // The safe-call chain yields null if the config, its share block or inviteFriends is
        // missing, and then nothing is shared.
        if (isNull(inviteFriends))
            return
        ShareUtil.share(this, inviteFriends?.title,
                inviteFriends?.subTitle,
                inviteFriends?.shareUrl,
                inviteFriends?.picUrl,
                share_media)
    }
}
