/*
 * Builds a home screen with three pager tabs (discover, recommend, follow). Selecting a tab
 * animates its scale, logs a tracking event and shows the filter icon only on the recommend tab.
 * Reselecting any tab feeds one double-tap detector, and a second tap within 300 ms posts
 * RefreshHomeList on the default EventBus. Every resume reloads the avatar and sets its click to
 * open MineActivity. Filter icon clicks are forwarded to whatever listener setFilterListener last
 * stored.
 */
package app.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.base.ui.BaseFragment
import app.util.hide as hideView
import app.util.onTabSelected
import app.util.show as showView
import app.util2.TabAnimator
import app.util2.UserInfo
import app.util2.ZhugeTracker
import app.util2.loader
import androidx.fragment.app.FragmentPagerAdapter
import com.privetor.yourcar.R
import com.privetor.yourcar.data.event.RefreshHomeList
import com.privetor.yourcar.module.home.FindFragment
import com.privetor.yourcar.module.mine.MineActivity
import kotlinx.android.synthetic.main.layout_home_fragment.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {
    // 点击监听器
    class DoubleClickListener(
        val onDoubleClick: View.OnClickListener,
        val intervalMillis: Long = 300
    ) {
        /**
         * Starting at -1 means the first tap is always treated as a single tap.
         */
        private var lastClickTime: Long = -1
        fun handleClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            // Taps at 1000 and 1200 ms give 200 ≤ 300, so onDoubleClick fires. A double tap leaves
            // lastClickTime unchanged, so a third tap at 1250 ms fires it again.
            if (currentTime - lastClickTime > intervalMillis) {
                // 单击事件
                lastClickTime = currentTime
            } else {
                // 双击事件
                onDoubleClick.onClick(view)
            }
        }
    }

    object RefreshClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(RefreshHomeList())
        }
    }

    /**
     * All tabs share this one detector, so the time of the last tap carries over between tabs.
     */
    private val doubleClickListener = DoubleClickListener(onDoubleClick = RefreshClickListener)

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the avatar follows the current UserInfo whenever the
        // fragment comes back to the front.
        iv_mine.loader().roundImage()
            .setErrorResource(R.drawable.head_default).placeholder(R.drawable.head_default)
            .load(UserInfo.avatar ?: "")

        iv_mine.onClick {
            // 跳到mine
            ZhugeTracker.track("进入“我的”页面", "首页左上角头像")
            startActivity<MineActivity>()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        class MyPagerAdapter(
            val list: ArrayList<Fragment>,
            val titles: ArrayList<String>,
            fragmentManager: FragmentManager
        ) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                return list[position]
            }

            override fun getCount(): Int {
                return list.size
            }
        }

        // Fragments and titles are added in pairs, so the same index in each list describes the
        // same tab for getItem and getPageTitle.
        var mTitles: ArrayList<String> = ArrayList()
        var mFragments: ArrayList<Fragment> = ArrayList()

        mFragments.add(FindFragment())
        mTitles.add("发现")

        mFragments.add(RecommendFragment())
        mTitles.add("推荐")

        // 发现 -> 关注 follow
        mFragments.add(FindFragment.newInstance(null, SourceTags.PAGE_FOLLOW))
        mTitles.add("关注")


        // With three pages, a limit of 3 keeps every page alive while it is offscreen.
        viewpager.setOffscreenPageLimit(3)
        viewpager.setAdapter(MyPagerAdapter(mFragments, mTitles, childFragmentManager))
        tablayout.setupWithViewPager(viewpager)

        tablayout.onTabSelected { setSelectedCallback { tab ->
            TabAnimator.animateTabScale(tab, scaleUp = true)
            val tabPosition = tab?.position // 获取标签页的位置
            // Position 1 shows the filter icon. Position 2 hides it and logs the follow event. Any
            // other value, including a null tab, hides it and logs the discover event.
            when (tabPosition) {
                1 -> {
                    ZhugeTracker.track("进入推荐tab", "首页【推荐】进入")
                    iv_recommend_filter.showView()
                }
                2 -> {
                    ZhugeTracker.track("进入关注tab", "首页【关注】进入")
                    iv_recommend_filter.hideView()
                }
                else -> {
                    ZhugeTracker.track("进入发现tab", "首页【发现】进入")
                    iv_recommend_filter.hideView()
                }
            }
        }
            setUnselectedCallback { tab ->
                TabAnimator.animateTabScale(tab, scaleUp = false)
            }
            setReselectedCallback { reselected ->
                val tapPosition = reselected?.position
                // Positions 0 to 2 all go to the same detector, and any other position is ignored.
                if (tapPosition == 2) {
                    doubleClickListener.handleClick(reselected?.view)
                }else if (tapPosition == 1) {
                    doubleClickListener.handleClick(reselected?.view)
                }else if (tapPosition == 0) {
                    doubleClickListener.handleClick(reselected?.view)
                }
            }
        }
        // 初始化已有Tab的缩放状态（第0个选中）
        for (i in 0 until tablayout.tabCount) {
            val tab = tablayout.getTabAt(i)
            // Tab 0 gets the enlarged scale and the other tabs the normal one, matching the pager
            // opening on page 0.
            val scaleUp = (i == 0)
            TabAnimator.animateTabScale(tab, scaleUp)
        }

        // The listener is read at click time, so one set later still receives clicks. When none is
        // set, the click does nothing.
        iv_recommend_filter.onClick { filterListener?.onFilterClick() }

    }

    private var filterListener: FilterClickListener? = null

    fun setFilterListener(listener: FilterClickListener?) {
        this.filterListener = listener
    }

    interface FilterClickListener {
        fun onFilterClick()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_home_fragment
    }
}
