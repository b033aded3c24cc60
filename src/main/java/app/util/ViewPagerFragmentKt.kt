/*
 * Finds a ViewPager page Fragment by rebuilding the tag that FragmentPagerAdapter gives it, and
 * returns null for any other adapter type.
 */
package app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

// 按 ViewPager 适配器生成的 tag 查找指定位置的 Fragment
fun <T : Fragment> ViewPager.findFragmentByTag(fragmentManager: FragmentManager, index: Int = currentItem): T? {
    if (adapter !is androidx.fragment.app.FragmentPagerAdapter) {
        return null
    }
    // For index 1 the tag is android:switcher:<pager id>:1. The tag holds the adapter's item id,
    // so this matches only while item ids equal positions and the manager passed in is the
    // adapter's own.
    return fragmentManager.findFragmentByTag("android:switcher:" + id + ":" + index) as? T
}
