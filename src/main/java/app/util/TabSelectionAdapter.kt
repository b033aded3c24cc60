/*
 * Implements TabLayout.OnTabSelectedListener by holding three optional lambdas and calling the
 * matching one for each tab event. An event whose lambda is unset does nothing. Each setter
 * replaces the previous lambda, so calling one again in the configuration block of onTabSelected
 * keeps only the last value.
 */
package app.util

import com.google.android.material.tabs.TabLayout

//功能: 以 lambda 设置 Tab 选中、取消选中、重复选中回调的监听器
class TabSelectionAdapter : TabLayout.OnTabSelectedListener {
    /**
     * All three callbacks start as null, so no event has any effect until its setter runs.
     */
    private var selectedCallback: ((TabLayout.Tab?) -> Unit)? = null
    private var reselectedCallback: ((TabLayout.Tab?) -> Unit)? = null
    private var unselectedCallback: ((TabLayout.Tab?) -> Unit)? = null

    override fun onTabReselected(tab: TabLayout.Tab?) {
        reselectedCallback?.invoke(tab)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        selectedCallback?.invoke(tab)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        unselectedCallback?.invoke(tab)
    }

    /**
     * Unlike setSelectedCallback, this one accepts null, which clears the callback. Both write the
     * same field, so the later call wins.
     */
    fun setNullableSelectedCallback(callback: ((TabLayout.Tab?) -> Unit)?) {
        this.selectedCallback = callback
    }

    fun setReselectedCallback(onTabReselected: (TabLayout.Tab?) -> Unit) {
        this.reselectedCallback = onTabReselected
    }

    fun setSelectedCallback(onTabSelected: (TabLayout.Tab?) -> Unit) {
        this.selectedCallback = onTabSelected
    }

    fun setUnselectedCallback(onTabUnselected: (TabLayout.Tab?) -> Unit) {
        this.unselectedCallback = onTabUnselected
    }

    /**
     * Returns the current selected callback, or null when none is set.
     */
    fun getSelectedCallback() = selectedCallback
}
