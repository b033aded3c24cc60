/*
 * Shows a user's profile as key/value rows in three sections: cars, personal details and account.
 * newInstance stores the user object as a Serializable argument. initView reads it back and adds a
 * row for each field that has a value. Sections without data are hidden or left as inflated.
 */
package app.userinfo

import android.os.Bundle
import com.privetor.yourcar.R
import com.privetor.yourcar.data.user_info.UserBasicInfo
import com.privetor.yourcar.module.other_home_page.widget.UserInfoItem
import app.base.ui.BaseFragment
import app.util.hide
import app.util.show
import kotlinx.android.synthetic.main.layout_user_info.*

class UserInfoFragment : BaseFragment() {

    companion object {
        var TAG = "UserInfoFragment"

        fun newInstance(info: UserBasicInfo?): UserInfoFragment {
            val bundle = Bundle()
            // This key must match the one read in initView, or the fragment renders nothing.
            bundle.putSerializable("user_info", info)
            val fragment = UserInfoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var info: UserBasicInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_user_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        // If the arguments or the stored user are missing, initView returns early and the layout
        // stays as inflated.
        info = arguments?.getSerializable("user_info") as UserBasicInfo?
        val user = info ?: return
        // The elvis fallback treats a null car list the same as an empty one.
        if (user.carInfo?.isNullOrEmpty() ?: true) {
            ll_cars.hide()
        } else {
            // Each car adds two rows, name then plate. A null entry still adds both rows, with
            // null values.
            user.carInfo?.forEach {
                 //座驾
                val item0 = UserInfoItem(context!!).apply {
                    item_key.text = "座驾"
                    item_value.text = it?.carName
                }

                // 车牌照
                val item1 = UserInfoItem(context!!).apply {
                    item_key.text = "车牌照"
                    item_value.text = it?.carNo
                }
                ll_cars.addView(item0)
                ll_cars.addView(item1)
            }
        }


        // For example, province and city both "X" give "X", while both "吉林" give "吉林-吉林". If both
        // names are null, the result is null and no row is added.
        val homeProvCity = if (user.provName == user.cityName && user.provName != "吉林") user.cityName
        else "${user.provName}-${user.cityName}"
        // A length check on a null-safe call covers both a null and an empty result.
        if ((homeProvCity?.length ?: 0) > 0) {
            val item2 = UserInfoItem(context!!).apply {
                item_key.text = "家乡"
                item_value.text = homeProvCity
            }
            ll_personal_info.addView(item2)
            // show is called after each added row; repeated calls leave the section visible.
            ll_personal_info.show()
        }

        if (!user.constellation.isNullOrEmpty()) {
            val item3 = UserInfoItem(context!!).apply {
                item_key.text = "星座"
                item_value.text = user.constellation
            }
            ll_personal_info.addView(item3)
            ll_personal_info.show()
        }
        if (!user.signature.isNullOrEmpty()) {
            val item4 = UserInfoItem(context!!).apply {
                item_key.text = "签名"
                item_value.text = user.signature
            }
            ll_personal_info.addView(item4)
            ll_personal_info.show()
        }

        if (user.ycNo.isNullOrEmpty()) {
            ll_account.hide()
        } else {
            val item5 = UserInfoItem(context!!).apply {
                item_key.text = "your车号"
                item_value.text = user.ycNo
            }
            ll_account.addView(item5)
        }


        // This row is added whatever the ycNo check above decided.
        if (!user.registerDate.isNullOrEmpty()) {
            val item6 = UserInfoItem(context!!).apply {
                item_key.text = "注册日期"
                item_value.text = user.registerDate
            }
            ll_account.addView(item6)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
