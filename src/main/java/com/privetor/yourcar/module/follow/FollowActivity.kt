/*
 * Builds a three-tab follow screen and pairs it with a ViewPager2 that creates one FollowFragment
 * per tab, passing an integer "type" argument. initView first inflates a custom title view for
 * each tab. TabLayoutMediator then copies these views onto the tabs it creates, through
 * TabConfigurator, so the list must be filled before attach. A selection listener recolors the
 * title and count text. The activity implements FollowHelp.FollowNum, and its showNum writes
 * counts into those same custom views.
 */
package com.privetor.yourcar.module.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import com.privetor.yourcar.module.message.InviteUserActivity
import app.util.colorOf
import app.util2.ZhugeTracker.track as trackEvent
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_follow.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * 我的关注
 */
class FollowActivity : BaseActivity(), FollowHelp.FollowNum {

    /**
     * Index order sets the tab positions: position 0 is friends, 1 is following and 2 is
     * followers. typeList and showNum both rely on this order.
     */
    private val descList = arrayListOf("好友", "关注的人", "关注我的人")

    /**
     * The entry at a page's position becomes its fragment's "type" argument; for example, position
     * 1 passes 2. This list needs at least as many entries as descList.
     */
    private val typeList = arrayListOf(1, 2, 3)

    var type = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_follow
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("我的关注")
        toolbarView?.addMenuItem(R.drawable.ic_follow_add, View.OnClickListener {
            trackEvent("进入“搜索用户”页面", "消息右上角搜索")
            startActivity<InviteUserActivity>()
        })
        // These tabs are never added to tab_layout themselves. Only their customView is reused by
        // TabConfigurator.
        val list = ArrayList<TabLayout.Tab>()
        for (i in descList.indices) {
            val desc = descList[i]
            val view = LayoutInflater.from(this).inflate(R.layout.item_follow_title, null)
            val desView = view.findViewById<TextView>(R.id.tv_desc)
            desView.text = desc
            val tab = tab_layout.newTab()
            tab.customView = view
            // i always equals the current list size here, so this simply appends in order.
            list.add(i, tab)
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Selected tabs show both texts in orange; unselected tabs turn the description grey
            // and the count dark.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.find<TextView>(R.id.tv_desc)?.apply {
                    textColor = this@FollowActivity.colorOf(R.color.c_ff6600)
                }
                tab?.customView?.find<TextView>(R.id.tv_num)?.apply {
                    textColor = this@FollowActivity.colorOf(R.color.c_ff6600)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.find<TextView>(R.id.tv_desc)?.apply {
                    textColor = this@FollowActivity.colorOf(R.color.c_808080)
                }
                tab?.customView?.find<TextView>(R.id.tv_num)?.apply {
                    textColor = this@FollowActivity.colorOf(R.color.c_333333)
                }
            }

        })
        view_pager.adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                // The page count comes from the tab list, so every page has a matching tab.
                return list.size
            }

            override fun createFragment(position: Int): Fragment {
                // Each fragment receives this activity, which implements FollowHelp.FollowNum.
                val follow = FollowFragment(this@FollowActivity)
                val bundle = Bundle()
                bundle.putInt("type", typeList[position])
                follow.arguments = bundle
                return follow
            }

        }
        //自定义tab
        TabLayoutMediator(tab_layout, view_pager, TabConfigurator(list)).attach()
    }

    /**
     * Writes to tabs 0, 1, 2 in order, so friends, following and followers must match the descList
     * order; missing tabs are skipped by the null checks.
     */
    override fun showNum(friends: String, following: String, followers: String) {
        tab_layout.getTabAt(0)?.customView?.findViewById<TextView>(R.id.tv_num)?.apply {
            text = friends
        }
        tab_layout.getTabAt(1)?.customView?.findViewById<TextView>(R.id.tv_num)?.apply {
            text = following
        }
        tab_layout.getTabAt(2)?.customView?.findViewById<TextView>(R.id.tv_num)?.apply {
            text = followers
        }
    }

    class TabConfigurator(private val tabList: ArrayList<TabLayout.Tab>) : TabLayoutMediator.TabConfigurationStrategy {
        /**
         * The mediator calls this once per adapter position. Moving the prebuilt view onto the
         * real tab is what lets showNum and the selection listener find tv_desc and tv_num.
         */
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            val item = tabList[position]
            tab.customView = item.customView
        }
    }
}
