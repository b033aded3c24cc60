/*
 * Lists the user's cars from GarageFetcher in a RecyclerView backed by the cars list, with an
 * empty-state label when there are none. Tapping a car opens MyGarageAddActivity with that car as
 * an extra, and the add button opens it with no extra. The screen listens on EventBus for
 * EmptyHolder events and reloads the whole list for each one, registering in initView and
 * unregistering in onDestroy.
 */
package com.privetor.yourcar.module.mine.my_garage

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.action.empty.EmptyHolder
import app.base.ui.BaseActivity
import app.list.adapter.SimpleListAdapter
import app.util.hide
import app.util.show
import app.util2.GarageFetcher
import app.util2.loader
import com.google.gson.Gson
import com.peldevia.adapterlibrary.interfaces.Holder
import com.privetor.yourcar.R
import com.privetor.yourcar.module.mine.my_garage.data.GarageInfo
import com.privetor.yourcar.module.mine.my_garage.data.GarageItem
import kotlinx.android.synthetic.main.activity_my_garage.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 我的车库:api/app/v1/garage 的车辆列表,点一辆车查看/重新认证,"添加车辆"进入 MyGarageAddActivity
 */
class MyGarageActivity : BaseActivity() {

    /**
     * The adapter holds this same list, so it is changed in place and the adapter notified, never
     * replaced.
     */
    private val cars = ArrayList<GarageItem>()

    override fun getLayoutId() = R.layout.activity_my_garage

    override fun initView(savedInstanceState: Bundle?) {
        toolbarView?.setTitle("我的车库")
        rv_garage.layoutManager = LinearLayoutManager(this)
        rv_garage.adapter = SimpleListAdapter<GarageItem>(this, cars, R.layout.item_my_garage)
            .setItemBinder(::bindCar)
        tv_add_car.setOnClickListener { startActivity<MyGarageAddActivity>() }
        // The isRegistered check stops a repeated initView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun loadData() {
        GarageFetcher.fetchGarage({ result ->
            if (!result.showFailureToast(this)) return@fetchGarage
            // A null parse result or a null list is treated as an empty garage.
            val list = Gson().fromJson(result.data, GarageInfo::class.java)?.list ?: emptyList()
            cars.clear()
            cars.addAll(list)
            rv_garage.adapter?.notifyDataSetChanged()
            // The empty label is toggled after every successful load, so it also appears again
            // when the last car disappears.
            if (cars.isEmpty()) tv_garage_empty.show() else tv_garage_empty.hide()
        }, {
            showToast("网络连接已断开")
        })
    }

    private fun bindCar(holder: Holder, car: GarageItem) {
        holder.getView<android.widget.ImageView>(R.id.iv_garage_car).loader().load(car.car_img_url)
        holder.setText(R.id.tv_garage_car_name, car.car_name)
        // Statuses 1 and 2 get their own labels. Status 3, null or any other value shows the
        // not-certified text.
        holder.setText(R.id.tv_garage_status, when (car.certification_status) {
            1 -> "认证中"
            2 -> "已认证"
            else -> "未认证"
        })
        holder.itemView.setOnClickListener {
            // The GarageItem is passed as a Serializable extra under
            // MyGarageAddActivity.EXTRA_GARAGE_INFO.
            startActivity<MyGarageAddActivity>(MyGarageAddActivity.EXTRA_GARAGE_INFO to car)
        }
    }

    /** 添加/认证车辆成功后(MyGarageAddActivity 发出)刷新列表 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCarAdded(event: EmptyHolder) {
        // Any EmptyHolder posted while this screen is registered triggers a full reload, whatever
        // posted it.
        loadData()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
