/*
 * Shows a paged list of recommended users that are fetched from the friends endpoint, filtered by
 * age range, sex and car certification, and tagged with the latest known location. Every refresh
 * path calls autoRefresh on the list: the first lazy load, confirming the filter popup, and a
 * RefreshHomeList event. The list's refresh and load-more listeners then call loadRecommendData.
 * The filter fields are shared state: the popup writes them live while the user edits, and
 * restores the snapshot taken when it opened unless confirm was pressed. Each request reads these
 * fields, so the latest filters apply to both refresh and load-more.
 */
package app.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.ui.BaseFragment
import app.util.hide as gone
import app.util.json.typeToken
import app.util.noDataView
import app.util.show as visible
import app.util2.ApiResult
import app.util2.LocationHelper
import app.util2.ZhugeTracker
import app.util2.loader
import com.privetor.yourcar.R
import com.privetor.yourcar.component.DrawableTextView
import com.privetor.yourcar.data.event.RefreshHomeList
import com.privetor.yourcar.data.recommend.RecommendInfo
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.jaygoo.widget.RangeSeekBar
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import app.list.adapter.SimpleListAdapter
import com.jaygoo.widget.OnRangeChangedListener
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.privetor.http.HttpUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.text.DecimalFormat

class RecommendFragment : BaseFragment() {

    /**
     * Next page to request; reset to 1 on refresh and advanced only after a response that carries
     * a non-null user list.
     */
    private var pageIndex = 1

    /**
     * Seek bar bounds in years; 18 to 45 is the unfiltered default, and a right value of exactly
     * 45 means "45 and above".
     */
    private var ageLeft = 18f
    private var ageRight = 45f

    /**
     * "0" means all, "1" male and "2" female, matching the radio buttons in handleSexCheck.
     */
    private var sex = "0"
    private var checkCarIdentify = false

    override fun getLayoutId() = R.layout.layout_recommend_fragment

    /**
     * Builds the label shown in the popup, with each bound rounded to a whole number. For example,
     * 20 and 45 give "20-45+", and 20 and 30 give "20-30".
     */
    private fun getRealAgeSection(): String {
        val df = DecimalFormat("0")
        return if (ageRight == 45f) {
            df.format(ageLeft) + "-" + df.format(ageRight) + "+"
        } else {
            df.format(ageLeft) + "-" + df.format(ageRight)
        }
    }

    // 45 表示 45 岁以上，请求时上限按 70 传
    private fun getAgeSection(): String {

        // For example, 18 and 45 give "18-70", while 25 and 40 are sent unchanged as "25-40".
        val df = DecimalFormat("0")
        return if (ageRight == 45f) {
            df.format(ageLeft) + "-" + "70"
        } else {
            df.format(ageLeft) + "-" + df.format(ageRight)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun lazyLoad() {
        // autoRefresh fires the refresh listener set in initView, which loads page 1.
        requireView().findViewById<RefreshLayout>(R.id.recommend_list).autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        (parentFragment as? HomeFragment)?.setFilterListener(object : HomeFragment.FilterClickListener {
            override fun onFilterClick() {
                ZhugeTracker.track("弹出过滤弹框", "“推荐”tab页过滤")
                showFilterPop()
            }
        })
        val errorView = LayoutInflater.from(context).inflate(R.layout.layout_no_network, null)
        val listView: RefreshLayout = requireView().findViewById(R.id.recommend_list)
        listView.apply {
            setAdapter(SimpleListAdapter<RecommendInfo.User>(context).setItemLayoutId(R.layout.item_recommend_list)
                .setItemBinder(::bindListData))
            setBackToTopEnabled(false)
            noDataView(R.drawable.img_no_tucao, "这里什么都没有")
            setErrorView(errorView)
            setOnRefreshListener(OnRefreshListener { loadRecommendData(true) })
            setOnLoadMoreListener(OnLoadMoreListener { loadRecommendData(false) })
            setLayoutManager(LinearLayoutManager(context)) }
        // The guard keeps a repeated initView from registering twice, because unregistering
        // happens only in onDestroy and not when the view is destroyed.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    private fun bindListData(holder: Holder, info: RecommendInfo.User) {
        val avatarImage = holder.getView<ImageView>(R.id.iv_head)
        avatarImage.loader().roundImage().load(info.avatar)

        // Null nicknames show as empty, and longer names are cut to their first 10 characters.
        val nickName = info.nickname?:""
        if (nickName.length > 10) {
            holder.setText(R.id.name, nickName.substring(0, 10))
        } else holder.setText(R.id.name, nickName)

        val age = holder.getView<DrawableTextView>(R.id.dt_sex)
        val sexBg = holder.getView<FrameLayout>(R.id.friend_sex_bg)
        val sex = info.sex
        // Only a sex value of 1 gets the male icon and background; null and every other value fall
        // through to female.
        if (sex != null && sex.toInt() == 1) {
            age.setLeftDrawable(ContextCompat.getDrawable(age.context, R.drawable.ic_sex_male))
            sexBg.setBackgroundResource(R.drawable.button_9dp_86cdff)
        } else {
            age.setLeftDrawable(ContextCompat.getDrawable(age.context, R.drawable.ic_sex_female))
            sexBg.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
        }
        age.text = info.age.toString()

        val carInfo = info.carName
        val carInfoTv = holder.getView<TextView>(R.id.tv_car_information)
        // The car line shows as "name · plate" and is hidden when there is no car name, whatever
        // the plate holds.
        if (carInfo.isNullOrEmpty()) carInfoTv.gone() else {
            carInfoTv.visible()
            carInfoTv.text = "$carInfo · ${info.carNo}"
        }

        val describe = info.signature
        val describeTv = holder.getView<TextView>(R.id.tv_sign)
        if (describe.isNullOrEmpty()) describeTv.gone() else {
            describeTv.visible()
            describeTv.text = describe
        }

        holder.setText(R.id.distance, info.distance)

        // Opens the user's home page, passing the id under the "user_id" extra.
        holder.itemView.onClick {
            startActivity<HomePageActivity>("user_id" to info.id)
        }
    }

    /**
     * Location fields are passed as null when LocationHelper has no fix yet. bindToLifecycle ties
     * the request to this fragment, so the subscriber does not run once that lifecycle ends.
     */
    private fun loadRecommendData(isRefresh: Boolean) {
        val location = LocationHelper.latestLocation
        // Only a refresh rewinds to page 1; load-more reuses the current pageIndex.
        if (isRefresh)pageIndex = 1
        val httpBuilder = HttpUtil.Builder()
            .url("api/app/v1/friends")
            .param("page", pageIndex.toString())
            .param("age", getAgeSection()) // 年龄区间
            .param("sex", sex) // 性别
            .param("has_cert", if (checkCarIdentify) "1" else "0")
            .param("lng", location?.longitude)
            .param("lat", location?.latitude)
            .param("prov_name", location?.province)
            .param("city_name", location?.city)
            .param("dist_name", location?.district)
            .obGet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this)
        httpBuilder
            .map { ApiResult(it) }
            .subscribe({
                val swipeRefreshLayout: SwipeRefreshLayout = requireView().findViewById<RefreshLayout>(R.id.recommend_list).swipeRefreshLayout
                // The spinner is stopped before the result is checked, so it also stops on an API
                // failure.
                swipeRefreshLayout.isRefreshing = false
                // A false return ends handling here, so the list and pageIndex stay as they were.
                if (!it.showFailureToast(context)) return@subscribe
                val result = it.data
                val friends = Gson().fromJson<RecommendInfo>(result, typeToken<RecommendInfo>())
                val userList = friends.users
                // A null list changes nothing. An empty list still advances the page, and on
                // refresh it replaces the data with nothing.
                if (userList != null) {
                    pageIndex++
                    if (isRefresh) requireView().findViewById<RefreshLayout>(R.id.recommend_list).setData(userList) else requireView().findViewById<RefreshLayout>(R.id.recommend_list).appendData(userList)
                }
            }) {
                // This handles a failed request rather than an API error; the empty view is hidden
                // so it does not sit on top of the error view.
                requireView().findViewById<RefreshLayout>(R.id.recommend_list).showError()
                requireView().findViewById<RefreshLayout>(R.id.recommend_list).emptyView.gone()
                it.printStackTrace()
            }
    }

    /**
     * Opens the filter sheet from the bottom of ll_content and dims the activity window to 0.4
     * until it closes. Controls write straight into the fields; the origin values taken here are
     * used to undo edits on any close except confirm.
     */
    private fun showFilterPop() {
        val view = View.inflate(context, R.layout.pop_recommend_filter, null)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        var isOperate = false

        // Each helper returns the value from before the popup opened and installs a listener that
        // edits the field live.
        val originSex = handleSexCheck(view)
        val (originAgeLeft, originAgeRight) = handleAge(view)
        val originCheckCarIdentify = checkCarIdentify
        // The box is checked before its listener is attached, so setting the starting state does
        // not trigger that listener.
        view.findViewById<CheckBox>(R.id.cb_button).let {
            it.isChecked = checkCarIdentify
            it.onCheckedChange { _, isChecked ->
                checkCarIdentify = isChecked
            }
            it
        }

        val window = activity?.window
        val attributes = window?.attributes
        // Closing by swipe, outside touch or cancel leaves isOperate false, so every edit is
        // rolled back; only confirm reloads the list with the new filters.
        popupWindow.setOnDismissListener {
            if (!isOperate) {
                ageLeft = originAgeLeft
                ageRight = originAgeRight
                sex = originSex
                checkCarIdentify = originCheckCarIdentify
            } else {
                requireView().findViewById<RefreshLayout>(R.id.recommend_list).autoRefresh()
            }
            attributes?.alpha = 1f
            window?.attributes = attributes
        }

        // 下滑超过 250 像素时关闭弹窗
        popupWindow.setTouchInterceptor(object : View.OnTouchListener {
            // Y positions of the touch-down event and the latest move event.
            internal var startY: Float = 0f
            internal var currentY: Float = 0f

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> startY = event!!.y
                    MotionEvent.ACTION_MOVE -> {
                        currentY = event!!.y
                        // Only a downward drag counts. For example, a touch-down at y=100 and a
                        // move to y=360 gives 260, which dismisses the popup and consumes the
                        // event; every other event is passed on by returning false.
                        if (currentY - startY > 250) {
                            popupWindow.dismiss()
                            return true
                        }
                    }
                }
                return false
            }
        })

        view.findViewById<View>(R.id.confirm).onClick {
            ZhugeTracker.track("过滤页面过滤选择", "过滤页【确定】")
            // The sent age string is split here, so a right bound of 45 is tracked as an upper
            // value of 70.
            val split = getAgeSection().split("-")
            ZhugeTracker.track("过滤页面过滤选择","年龄数值下限",split[0])
            ZhugeTracker.track("过滤页面过滤选择","年龄数值上限",split[1])
            // This must be set before dismiss, because the dismiss listener reads it to decide
            // between rollback and refresh.
            isOperate = true
            popupWindow.dismiss()
        }
        view.findViewById<View>(R.id.cancel).onClick {
            popupWindow.dismiss()
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = R.style.assess_dialog_anim
        popupWindow.showAtLocation(requireView().findViewById<LinearLayout>(R.id.ll_content), Gravity.BOTTOM, 0, 0)
        attributes?.alpha = 0.4f
        window?.attributes = attributes
    }

    /**
     * The button for the current value is checked before the group listener is attached, so the
     * starting state is not tracked as a choice. A value outside "0", "1" and "2" leaves the
     * buttons as the layout set them.
     */
    private fun handleSexCheck(view: View): String {
        val tmp = sex
        val rbAll = view.findViewById<RadioButton>(R.id.rb_all)
        val rbMan = view.findViewById<RadioButton>(R.id.rb_man)
        val rbWoman = view.findViewById<RadioButton>(R.id.rb_woman)

        if (sex == "0") {
            rbAll.isChecked = true
            rbMan.isChecked = false
            rbWoman.isChecked = false

        } else if (sex == "1") {
            rbAll.isChecked = false
            rbMan.isChecked = true
            rbWoman.isChecked = false
        } else if (sex == "2") {
            rbAll.isChecked = false
            rbMan.isChecked = false
            rbWoman.isChecked = true
        }

        view.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_all -> {
                    sex = "0"
                    ZhugeTracker.track("过滤页面过滤选择","性别选项【全部】")
                }
                R.id.rb_man -> {
                    sex = "1"
                    ZhugeTracker.track("过滤页面过滤选择","性别选项【男】")
                }
                R.id.rb_woman -> {
                    sex = "2"
                    ZhugeTracker.track("过滤页面过滤选择","性别选项【女】")
                }
            }
        }
        return tmp
    }

    /**
     * Shows the current range on the bar and label, then updates ageLeft, ageRight and the label
     * on every range change. It returns the range as it was before editing.
     */
    private fun handleAge(view: View): Pair<Float, Float>{
        val tmpLeft = ageLeft
        val tmpRight = ageRight
        val tvAge = view.findViewById<TextView>(R.id.tv_age)
        showAgeSection(tvAge)
        view.findViewById<RangeSeekBar>(R.id.rsb_age).let {
            // The values are set before the listener is attached, so this call does not overwrite
            // the fields through the listener.
            it.setValue(ageLeft, ageRight)
            it.setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(seekbar: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                    ageLeft = leftValue
                    ageRight = rightValue
                    showAgeSection(tvAge)
                }

                override fun onStartTrackingTouch(seekbar: RangeSeekBar?, isStart: Boolean) {
                    // isStart tells whether the left or the right thumb is being dragged, and each
                    // thumb is tracked as its own event.
                    if (isStart) {
                        ZhugeTracker.track("过滤页面过滤选择","年龄选项【左侧滑动按钮】")
                    } else {
                        ZhugeTracker.track("过滤页面过滤选择","年龄选项【右侧滑动按钮】")
                    }
                }

                override fun onStopTrackingTouch(seekbar: RangeSeekBar?, isEnd: Boolean) {
                }
            })
        }
        return Pair(tmpLeft, tmpRight)
    }

    @SuppressLint("SetTextI18n")
    private fun showAgeSection(tv_age: TextView) {
        // Only the full default range of 18 to 45 shows the "all" text. For example, 25 and 45
        // show "25-45+".
        if (ageLeft == 18f && ageRight == 45f) {
            tv_age.text = "全部"
        } else {
            tv_age.text = getRealAgeSection()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: RefreshHomeList) {
        // Events that arrive while the fragment is not resumed are dropped, which also keeps
        // requireView from running without a view.
        if (!isResumed) {
            return
        }
        requireView().findViewById<RefreshLayout>(R.id.recommend_list).autoRefresh()
        // Jumps back to the first row as well, so the refreshed page 1 is on screen.
        requireView().findViewById<RefreshLayout>(R.id.recommend_list).recyclerView.scrollToPosition(0)
    }

    override fun onDestroy() {
        // This pairs with the register in initView and runs only when the fragment itself is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
