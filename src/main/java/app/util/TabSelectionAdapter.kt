package app.util

import com.google.android.material.tabs.TabLayout

//功能: 以 lambda 设置 Tab 选中、取消选中、重复选中回调的监听器
class TabSelectionAdapter : TabLayout.g_2 {
    private var selectedCallback: ((TabLayout.j_2?) -> Unit)? = null
    private var reselectedCallback: ((TabLayout.j_2?) -> Unit)? = null
    private var unselectedCallback: ((TabLayout.j_2?) -> Unit)? = null

    /**
     * This callback fires on reselection of the current tab.
     */
    override fun a(tab: TabLayout.j_2?) {
        reselectedCallback?.invoke(tab)
    }

    /**
     * Fires when a tab becomes selected.
     */
    override fun b(tab: TabLayout.j_2?) {
        selectedCallback?.invoke(tab)
    }

    /**
     * Fires for the tab that lost selection.
     */
    override fun c(tab: TabLayout.j_2?) {
        unselectedCallback?.invoke(tab)
    }

    /**
     * Accepts null so the selected callback can be cleared; the other setters cannot clear theirs.
     */
    fun setNullableSelectedCallback(callback: ((TabLayout.j_2?) -> Unit)?) {
        this.selectedCallback = callback
    }

    fun setReselectedCallback(onTabReselected: (TabLayout.j_2?) -> Unit) {
        this.reselectedCallback = onTabReselected
    }

    fun setSelectedCallback(onTabSelected: (TabLayout.j_2?) -> Unit) {
        this.selectedCallback = onTabSelected
    }

    fun setUnselectedCallback(onTabUnselected: (TabLayout.j_2?) -> Unit) {
        this.unselectedCallback = onTabUnselected
    }

    /**
     * Lets callers read the current selected callback, e.g. to wrap or restore it.
     */
    fun getSelectedCallback() = selectedCallback
}
