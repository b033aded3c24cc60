/*
 * Shows the result of a licence-plate recognition: the captured photo, the plate, the model name
 * and price range, one matching owner, and a list of nearby owners of the same model fetched from
 * the server. initView reads an image path and a serialized CarInfo from the intent, then
 * initCarInfo chooses a layout based on which fields are present. Only when both brand and series
 * ids exist does it store them and call loadRecommendInfo, whose users addCarOwners turns into
 * inflated rows. showUserInfo is the only method that sets hasCarUser, so it must run before any
 * check of that flag, which decides whether ll_no_car_owners shows.
 */
package com.privetor.yourcar.module.post_moment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privetor.yourcar.R
import com.privetor.yourcar.component.DrawableTextView
import com.privetor.yourcar.data.recommend.RecommendInfo
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import com.privetor.yourcar.module.post_moment.data.CarInfo

import app.base.ui.BaseActivity
import app.util.hide
import app.util.show
import app.util.setVisible
import app.util.clickWithTrigger as setOnClick
import app.util.json.isWildcard
import app.util.json.removeTypeWildcards
import app.util2.ApiResult
import app.util2.LocationHelper
import app.util2.loader

import com.privetor.http.HttpUtil
import com.trello.rxlifecycle3.kotlin.bindToLifecycle

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.layout_plate_ocr_result.*

import org.jetbrains.anko.startActivity

import java.lang.reflect.ParameterizedType

class PlateOcrResultActivity : BaseActivity() {
    /**
     * Set to true only by showUserInfo when CarInfo has at least one user; later read to decide
     * whether ll_no_car_owners is visible.
     */
    private var hasCarUser = false
    /**
     * Starts at 1 and goes up by one after each response whose data is non-empty.
     */
    private var page = 1
    /**
     * Filled from CarInfo in initCarInfo only when both ids are non-empty, then sent as query
     * parameters by loadRecommendInfo.
     */
    var brandId: String? = ""
    var seriesId: String? = ""

    /**
     * Requests up to 30 owners of the same brand and series near the latest known location, then
     * either adds their rows or switches to the empty state with a retake button.
     */
    private fun loadRecommendInfo() {

        // latestLocation may be null, in which case every location parameter is passed as null.
        val location = LocationHelper.latestLocation
        val request = HttpUtil.Builder("api/app/v1/friends")
            .param("series_id", seriesId)
            .param("brand_id", this.brandId)
            .param("page_size", "30")   //每页拉取30条数据
            .param("prov_name", location?.province)
            .param("city_name", location?.city)
            .param("dist_name", location?.district)
            .param("lng", location?.longitude)
            .param("lat", location?.latitude)
            .obGet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // bindToLifecycle disposes the subscription along with this activity's lifecycle, so the
        // result callback does not run against a finished screen.
        request.bindToLifecycle(this)
            .map { ApiResult(it) }

            .subscribe(Consumer { result ->
                if (!result.showFailureToast(this)) return@Consumer

                // An empty data string skips parsing, all view changes and the page increment.
                if (result.data.isNotEmpty()) {
                    // If the token's type is parameterized and isWildcard holds, Gson gets its raw
                    // type; otherwise it gets the type after removeTypeWildcards.
                    val type = object : TypeToken<RecommendInfo>() {}.type
                    //去掉泛型通配符后再解析
                    val userList = Gson().fromJson<RecommendInfo>(
                        result.data,
                        if (type is ParameterizedType && type.isWildcard()) type.rawType
                        else type.removeTypeWildcards()
                    ).users
                    // A null or empty users list hides ll_hint_ocr_result and also takes the else
                    // branch below, which swaps the list for the retake button.
                    if (userList.isNullOrEmpty()) {
                        ll_hint_ocr_result.hide()
                    }
                    if (!userList.isNullOrEmpty()) {
                        addCarOwners(userList)
                    } else {

                        // hasCarUser was already set by showUserInfo from the intent's CarInfo
                        // before this request started.
                        ll_no_car_owners.setVisible(!this.hasCarUser)   //判断是否有同款车主 显示与隐藏

                        v_divider.hide()
                        rv_rec.hide()
                        tv_re_take.show()
                        // Retake only finishes this screen, returning to whatever launched it.
                        tv_re_take.setOnClick { finish() }
                    }
                    page++
                }
            }, Consumer { showToast("网络开小差儿") })
    }

    //显示同款车主
    private fun showUserInfo(carInfo: CarInfo) {
        // Only the first user is shown; a null or empty list hides user_info and leaves hasCarUser
        // false.
        if (!carInfo.user.isNullOrEmpty()) {
            hasCarUser = true
            ocr_user.setOnClick {
                startActivity<HomePageActivity>("user_id" to carInfo.user?.get(0)?.id)
            }
            iv_head.loader().roundImage().load(carInfo.user?.get(0)?.avatar ?: "")
            // Nicknames longer than 10 characters are cut to their first 10, e.g. a 12-character
            // name keeps characters 0 to 9.
            if ((carInfo.user?.get(0)?.nickname ?: "").length > 10) {
                tv_name.text = (carInfo.user?.get(0)?.nickname ?: "").substring(0, 10)
            } else {
                tv_name.text = carInfo.user?.get(0)?.nickname ?: ""
            }
            // Any sex other than 1, including null, gets the female icon and pink background.
            if (carInfo.user?.get(0)?.sex == 1) {  //男
                dt_sex.setLeftDrawable(ContextCompat.getDrawable(dt_sex.context, R.drawable.ic_sex_male))
                fl_sex.setBackgroundResource(R.drawable.button_9dp_86cdff)
            } else { //女
                dt_sex.setLeftDrawable(ContextCompat.getDrawable(dt_sex.context, R.drawable.ic_sex_female))
                fl_sex.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
            }
            dt_sex.text = carInfo.user?.get(0)?.age.toString()
            // Null parts are dropped before joining, so a car name without a plate shows as the
            // name alone; if both are null the result is empty and the view is hidden.
            val carInformation = listOfNotNull(carInfo.user?.get(0)?.car_name, carInfo.user?.get(0)?.car_no).joinToString(" · ")
            if (carInformation.isEmpty()) {
                tv_car_information.hide()
            } else {
                tv_car_information.show()
                tv_car_information.text = carInformation
            }
            val signature:String? = carInfo.user?.get(0)?.signature
            if (signature.isNullOrEmpty()) {
                tv_sign.hide()
            } else {
                tv_sign.show()
                tv_sign.text = "签名：$signature"
            }
            tv_distance.text = carInfo.user?.get(0)?.distance
        } else {
            user_info.hide()
        }
    }

    override fun getLayoutId() = R.layout.layout_plate_ocr_result

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.hideToolbar()

        val imgPath = intent.getStringExtra("img_path") ?: ""
        // A missing car_info extra becomes an empty CarInfo, which initCarInfo shows as the
        // nothing-recognised state with plate_ocr_info hidden.
        val carInfo = intent?.getSerializableExtra("car_info") as CarInfo? ?: CarInfo()
        //如果链接为空需要退回上一层并提示用户图片有问题
        if (imgPath.isEmpty()) {
            showToast("图片信息未传递")
            // finish runs 1000 ms later, after the toast appears; the return skips image loading
            // and initCarInfo.
            Handler().postDelayed({
                finish()
            }, 1000)
            return
        }
        plate_ocr_img.loader().load(imgPath)

        plate_ocr_back.setOnClickListener { onBackPressed() }

        initCarInfo(carInfo)
    }

    /**
     * Picks one of three states: both brand and series ids present, where owners are requested;
     * only a plate number present; or nothing recognised.
     */
    private fun initCarInfo(carInfo: CarInfo) {

        if (!carInfo.brand_id.isNullOrEmpty() && !carInfo.series_id.isNullOrEmpty()) {
            //显示车牌
            if (carInfo.car_number.isNullOrEmpty()) {
                tv_car_num.hide()
                tv_no_car_num_hint.show()
            } else {
                tv_car_num.show()
                tv_car_num.text = carInfo.car_number
                tv_no_car_num_hint.hide()
            }

            this.brandId = carInfo.brand_id
            this.seriesId = carInfo.series_id
            // The series name is preferred, the brand name is the fallback, and an empty string is
            // used when both are missing.
            car_result_name.text =
                if (carInfo.series_name.isNullOrEmpty()) {
                    carInfo.brand_name
                        ?: ""
                } else carInfo.series_name
            // A price shows only when both bounds exist, e.g. low "10.5" and high "15" gives
            // "10.5-15万"; otherwise the plate views are hidden and a grey not-recognised message
            // takes the price slot.
            if (!carInfo.series_low_price.isNullOrEmpty() && !carInfo.series_high_price.isNullOrEmpty()) {
                car_result_price.text =
                    "${carInfo.series_low_price}-${carInfo.series_high_price}万"
                showUserInfo(carInfo)
                loadRecommendInfo()
            } else {
                tv_car_num.hide()
                tv_no_car_num_hint.hide()
                car_result_price.text = "未能识别出车型信息"
                car_result_price.setTextColor(Color.parseColor("#999999"))
                showUserInfo(carInfo)
                loadRecommendInfo()
            }
            // Returning here keeps the fallback steps below from hiding rv_rec, which
            // loadRecommendInfo may fill.
            return
        }

        //如果seriesId 为空判断车牌
        if (!carInfo.car_number.isNullOrEmpty()) {
            car_result_name.text = carInfo.car_number

            tv_no_car_num_hint.hide()
            car_result_name.setTextColor(Color.parseColor("#333333"))
            car_result_price.text = "未能识别出车型信息"
            car_result_price.setTextColor(Color.parseColor("#999999"))
            car_result_price.textSize = 18f
        }
        else plate_ocr_info.hide()  //如果车辆信息为空隐藏

        // Runs before the ll_no_car_owners check below because it is what sets hasCarUser.
        showUserInfo(carInfo)

        v_divider.hide()
        rv_rec.hide()

        ll_no_car_owners.setVisible(!this.hasCarUser)   //判断是否有同款车主 显示与隐藏

        tv_no_result_tip.text = "未能识别出车辆信息"

        tv_re_take.show()
        tv_re_take.setOnClick { finish() }
    }

    //一个车型添加多个车主的接口信息
    private fun addCarOwners(userList: List<RecommendInfo.User?>) {
        // One row per user is inflated and appended to rv_rec; existing rows are not cleared, so
        // each call adds rows after those already there.
        for (element in userList) {
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_recommend_list, null)

            val nick = view.findViewById<TextView>(R.id.name)
            val carInfo = view.findViewById<TextView>(R.id.tv_car_information)
            val distance = view.findViewById<TextView>(R.id.distance)
            val sign = view.findViewById<TextView>(R.id.tv_sign)
            val iv = view.findViewById<ImageView>(R.id.iv_head)

            if ((element?.nickname ?: "").length > 10) {
                nick.text = (element?.nickname ?: "").substring(0, 10)
            } else {
                nick.text = element?.nickname ?: ""
            }

            if (element?.carName.isNullOrEmpty()) {
                carInfo.hide()
            } else {
                carInfo.show()
                // carName and carNo are shown together only when carName is non-empty; a null
                // element makes carName null, which hides the view.
                carInfo.text = "${element?.carName} · ${element?.carNo}"
            }
            distance.text = element?.distance ?: ""
            if (element?.signature.isNullOrEmpty()) {
                sign.hide()
            } else {
                sign.show()
                sign.text = element?.signature
            }

            // If loading fails, head_default is shown instead.
            iv.loader().roundImage()
                .setErrorResource(R.drawable.head_default)
                .load(element?.avatar)

            val sexImage:DrawableTextView = view.findViewById(R.id.dt_sex)
            val sexView:FrameLayout = view.findViewById(R.id.friend_sex_bg)

            if (element?.sex == 1) {  //男
                sexImage.setLeftDrawable(ContextCompat.getDrawable(sexImage.context,R.drawable.ic_sex_male))
                sexView.setBackgroundResource(R.drawable.button_9dp_86cdff)
            } else { //女
                sexImage.setLeftDrawable(ContextCompat.getDrawable(sexImage.context,R.drawable.ic_sex_female))
                sexView.setBackgroundResource(R.drawable.button_9dp_ff9bc6)
            }
            sexImage.text = element?.age.toString()

            // A click opens HomePageActivity with this element's id as user_id.
            view.setOnClickListener {
                element?.id.also { id ->
                    startActivity<HomePageActivity>("user_id" to id)
                }
            }
            rv_rec.addView(view)
        }
    }
}
