/*
 * Lets the user search other users by name and shows the matches in a list. When the keyboard's
 * search action fires, the trimmed text goes to loadList, which requests the search endpoint,
 * parses the "list" array from the response data with Gson and passes it to refresh_layout. The
 * adapter set up in initView fills each MsgUser row through bindViewData, and tapping a row opens
 * that user's home page with their id.
 */
package com.privetor.yourcar.module.message

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.privetor.http.HttpUtil
import com.privetor.yourcar.R
import app.base.ui.BaseActivity
import app.base.ui.ToolbarView as ITitleBar
import app.util2.ApiResult
import app.util2.ToastUtil
import app.util2.loader
import com.privetor.yourcar.data.msg.MsgUser
import com.privetor.yourcar.module.other_home_page.HomePageActivity
import app.util.StringUtil
import app.util.applySchedulersWithLoading
import app.util.getString2
import app.util.hide
import app.util.invisible
import app.util.isNull
import app.util.clickWithTrigger as setOnClick
import app.util.show
import app.util.json.isWildcard
import app.util.json.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.list.adapter.SimpleListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import kotlinx.android.synthetic.main.activity_search_user.*
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

class SearchUserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_search_user
    override fun createTitle(): ITitleBar? = null
    /**
     * Adds nothing to the base loading; initView never calls loadList, so results appear only
     * after a search action.
     */
    override fun loadData() {
        super.loadData()
    }


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Pull-to-refresh and load-more are both off, so the list changes only when loadList hands
        // it a new result set.
        refresh_layout
            .setAdapter(SimpleListViewAdapter<MsgUser>(this)
                .setItemLayoutId(R.layout.item_search_user)
                .setItemBinder(::bindViewData))
            .setNoDataImage(R.drawable.img_no_user)
            .setNoDataText("未查找到该用户")
            .setRefreshEnabled(false)
            .setLoadMoreEnabled(false)
        et_search.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { //软件盘中是否点击了搜索
                if (StringUtil.isNotBlank(et_search.text.toString().trim())) { //关键字不为空的
                    loadList(et_search.text.toString().trim())
                    KeyboardUtils.hideSoftInput(this)
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }
        v_back.setOnClick {
            onBackPressed()
        }

    }
    private fun loadList(content: String?) {
        // Repeats the blank check from the listener, so any other caller also cannot send an empty
        // name.
        if (content.isNullOrBlank()) return
        HttpUtil.Builder("api/app/v1/search-user")
            .param("name", content)
            .obGet()
            .applySchedulersWithLoading(this)
            .map { ApiResult(it) }
            .subscribe({ result ->
                if (!result.success) {
                    // On a failed result the server's message is shown and the list keeps its
                    // previous rows.
                    showToast(result.message)
                    return@subscribe
                }
                val data = result.data
                // A missing data body or missing "list" field falls back to "[]", which parses to
                // an empty list rather than failing.
                val listJson = getString2(data ?: "", "list") ?: "[]"
                val gson = Gson()
                val type = object : TypeToken<List<MsgUser>>() {}.type
                // Only a wildcard-only type is reduced to its raw type; List<MsgUser> keeps its
                // element type once its wildcards are removed.
                val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                val list: List<MsgUser> = gson.fromJson(listJson, rawType)
                // Gson returns null when the JSON text is a literal null, so this guards before
                // the list is set.
                if (isNull(list)) return@subscribe
                refresh_layout.setData(list)
            }, { throwable ->
                refresh_layout.onRequestFailed()
                // Any thrown error, such as a network or parse failure, tells the list the request
                // failed and shows the disconnected toast.
                ToastUtil.showDisconnectedToast()
                throwable.printStackTrace()
            })
    }

    private fun bindViewData(holder: Holder, msgUser: MsgUser) {
        var name = msgUser.nickname
        // 昵称超过两个字时只显示最后两个字
        if ((msgUser.nickname ?: "").length > 2) name = (msgUser.nickname ?: "").subSequence((msgUser.nickname ?: "").length - 2, (msgUser.nickname ?: "").length).toString()
        holder.setText(R.id.tv_head, name)
        holder.setText(R.id.tv_name, msgUser.nickname)
        (holder.getView(R.id.iv_gender) as ImageView).setImageResource(if (msgUser.sex == 1) R.drawable.ic_sex_male else R.drawable.ic_sex_female)
        (holder.getView(R.id.ll_sex) as LinearLayout).setBackgroundResource(if (msgUser.sex == 1) R.drawable.button_9dp_86cdff else R.drawable.button_9dp_ff9bc6)
        holder.setText(R.id.tv_year, msgUser.age.toString())
        (holder.getView(R.id.tv_last_car) as TextView).let {
            // Rows whose car name is null or empty hide the car line; otherwise it reads "name ·
            // number".
            if (msgUser.car_name.isNullOrEmpty()) it.hide()
            else {
                it.show()
                it.text = "${msgUser.car_name} · ${msgUser.car_no}"
            }
        }
        holder.setText(R.id.tv_motto, msgUser.signature)
        val tvHead = holder.getView(R.id.tv_head) as TextView
        val ivAvatar = holder.getView(R.id.cv_car) as ImageView
        // The avatar is loaded and the initials view hidden only when an avatar exists; a blank
        // avatar shows the default head under the initials, so a reused row keeps nothing of the
        // previous user.
        if (!msgUser.avatar.isNullOrBlank()) {
            ivAvatar.loader().placeholder(R.drawable.head_default).roundImage().load(msgUser.avatar)
            tvHead.invisible()
        } else {
            ivAvatar.loader().placeholder(R.drawable.head_default).roundImage().load(null)
            tvHead.show()
        }
        // The click listener is set again on each bind, so a reused row opens the user it
        // currently shows.
        holder.getItemView().setOnClick {
            startActivity<HomePageActivity>("user_id" to msgUser.id)
        }
    }
}
