/*
 * A vertical layout with a row of level tabs above a scrolling list of the current level's items.
 * setCities redraws the list. Tapping an item calls pick, which writes the item's name on the
 * current tab, clears deeper tabs, advances to the next level and notifies the item listener.
 * Tapping a tab calls selectTab, which moves back to that level and notifies the tab listener.
 * Reloading the list for the new level is left to the listeners.
 */
package com.privetor.yourcar.widgets.address_picker.address_selector

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * 省、市、区三级选择:上方三个页签,下方为当前级的列表
 */
class AddressSelector @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    class Tab(val index: Int) {
        var text: CharSequence = ""
    }

    interface OnTabSelectedListener {
        fun onTabSelected(selector: AddressSelector?, tab: Tab?)
        fun onTabReselected(selector: AddressSelector?, tab: Tab?)
    }

    /**
     * Three fixed levels, and each tab's index is its level.
     */
    private val tabs = listOf(Tab(0), Tab(1), Tab(2))
    private val tabBar = LinearLayout(context)
    private val listBox = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * The level being chosen, from 0 to 2; showTabs draws only tabs 0 through current.
     */
    private var current = 0
    var cities: List<CityInterface> = emptyList()
        private set
    private var itemClickListener: OnItemClickListener? = null
    private var tabSelectedListener: OnTabSelectedListener? = null

    init {
        orientation = VERTICAL
        addView(tabBar)
        addView(ScrollView(context).apply { addView(listBox) })
        showTabs()
    }

    /** 给当前级填充列表 */
    fun setCities(list: List<CityInterface>?) {
        // A null list becomes empty, which clears the shown items.
        cities = list ?: emptyList()
        listBox.removeAllViews()
        cities.forEach { city ->
            listBox.addView(TextView(context).apply {
                text = city.getCityName()
                setPadding(32, 24, 32, 24)
                setOnClickListener { pick(city) }
            })
        }
    }

    /** 选中当前列表里的一项:记到页签上,进入下一级 */
    fun pick(city: CityInterface) {
        val level = current
        tabs[level].text = city.getCityName()
        // Deeper tabs lose their text, so names picked under an earlier choice are not shown
        // again.
        for (i in level + 1 until tabs.size) tabs[i].text = ""
        // For example, a pick at level 0 moves current to 1 and shows tab 1 as 请选择; at level 2
        // current stays put, so a repeat pick only renames that tab.
        if (level < tabs.size - 1) current = level + 1
        showTabs()
        // The listener gets the level the item was picked at, which was read before current
        // advanced.
        itemClickListener?.itemClick(this, city, level)
    }

    /**
     * The index must be 0 to 2, or tabs[index] throws.
     */
    fun selectTab(index: Int) {
        val tab = tabs[index]
        // Tapping the selected tab only reports a reselect, with no redraw.
        if (index == current) {
            tabSelectedListener?.onTabReselected(this, tab)
            return
        }
        // Later tabs are hidden but keep their text, and the list is not reloaded here.
        current = index
        showTabs()
        tabSelectedListener?.onTabSelected(this, tab)
    }

    private fun showTabs() {
        tabBar.removeAllViews()
        for (i in 0..current) {
            val tab = tabs[i]
            tabBar.addView(TextView(context).apply {
                text = if (tab.text.isEmpty()) "请选择" else tab.text
                gravity = Gravity.CENTER
                setPadding(24, 24, 24, 24)
                setOnClickListener { selectTab(tab.index) }
            })
        }
    }
}
