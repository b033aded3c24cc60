/*
 * A comment dialog pinned to the bottom of the screen that posts text to the post-comment API and
 * reports back through CommentCallback. The fragment arguments supply the hint, a prefilled
 * comment, uuid, topicUuid and commentType. onCreateView styles the window, onViewCreated wires
 * the buttons and counter and prefills the field, and the first onResume widens the window and
 * opens the keyboard. Each dismissal passes uuid and the field's current text to
 * onCommentSubmitted.
 */
package demo.home.binding

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.base.ui.LoadingDialog
import app.dialog.BaseDialogFragment
import app.util.StringUtil
import app.util.applySchedulers
import app.util.choose
import app.util.clickWithTrigger as clickThrottled
import app.util2.ApiResult
import app.util2.SimpleTextWatcher
import app.util2.ToastUtil
import com.privetor.yourcar.R
import com.privetor.http.HttpUtil
import io.reactivex.functions.Consumer
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 讨论回复dialog
 */
@SuppressLint("SupportAnnotationUsage")
class TopicCommentDialog :BaseDialogFragment(){

    /**
     * Nullable; every callback call is skipped while it is unset.
     */
    var callBack : CommentCallback? = null
    interface CommentCallback {
         fun onCommentPosted() //评论发表之后
         fun getCommentHost():  FragmentActivity
         fun onCommentSubmitted(commentId: String, content: String?)
    }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(context!!).apply { setMessage("提交中") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mDialog = dialog
        val window = mDialog?.window
        // Window features must be requested before content is added, so this runs here rather than
        // in onViewCreated.
        mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.white)
        window?.attributes?.gravity = Gravity.BOTTOM
        if (Build.VERSION.SDK_INT >= 21 && window != null) {
            window.decorView?.elevation = 0F
        }
        window?.setWindowAnimations(R.style.assess_dialog_anim)
        return inflater.inflate(R.layout.fragment_topic_comment, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Reports the unsent draft so the host can keep it; after a successful post the field has
        // already been cleared, so "" is passed.
        callBack?.onCommentSubmitted(uuid,requireView().findViewById<EditText>(R.id.et_comment).text.toString())
        super.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        // The flag limits the full-width layout and the keyboard request to the first resume of
        // this instance.
        if (firstResume) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            firstResume = false
            // Posting defers the keyboard request until the view is attached and can receive
            // input.
            view!!.post {
                val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(requireView().findViewById(R.id.et_comment), 0)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_cancel).onClick {
            dismiss()
        }
        // Throttled so repeated taps do not send duplicate posts; empty text only shows a toast.
        view.findViewById<TextView>(R.id.tv_submit).clickThrottled {
            val comment = view.findViewById<EditText>(R.id.et_comment).text.toString()
            if (StringUtil.isEmpty(comment)) {
                ToastUtil.showToast("内容不能为空")
            } else {
                commentTopic(comment)
            }
        }
        val hint = arguments?.getString("hint")
        val comment = arguments?.getString("comment")
        if (StringUtil.isNotEmpty(hint)) {
            view.findViewById<EditText>(R.id.et_comment).hint = hint
        }
        view.findViewById<EditText>(R.id.et_comment).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val empty = s.isNullOrEmpty()
                view.findViewById<TextView>(R.id.tv_submit).setTextColor(
                        choose(empty, 0xff999999, 0xff2a8cff).toInt())
                requireView().findViewById<TextView>(R.id.tv_count).text = choose(empty, "限200字以内", "还可以输入${200-s!!.count()}字")
            }
        })
        view.findViewById<EditText>(R.id.et_comment).setText(comment)
        // Puts the cursor after any prefilled text.
        val length = view.findViewById<EditText>(R.id.et_comment).text.length
        if (length > 0) {
            view.findViewById<EditText>(R.id.et_comment).setSelection(length)
        }

    }

    /**
     * Read once on first use; a missing argument yields "" (or 1 for commentType).
     */
    private val uuid:String by lazy {
        arguments?.getString("uuid","")?:""
    }

    private val topicUuid:String by lazy {
        arguments?.getString("topicUuid","")?:""
    }

    private val commentType:Int by lazy {
        arguments?.getInt("commentType",1)?:1
    }

    private fun commentTopic(comment: String) {
        loadingDialog.show()
        val params = hashMapOf<String, String>()
        // comment_id is sent only when commentType is 2 and uuid is non-empty; otherwise the body
        // holds just moment_id and content.
        if (2==commentType && uuid.count()>0) {
            params["comment_id"] = uuid
        }
        params["moment_id"] = topicUuid
        params["content"] = comment



        HttpUtil.Builder("api/app/v1/post-comment")
                .params(params).obPost()
                .applySchedulers()
                .map { ApiResult(it) }
                .subscribe(Consumer {
                    loadingDialog.dismiss()
                    // The field is cleared before dismiss(), so the onDismiss callback sees an
                    // empty draft once the post has succeeded.
                    if (it.showFailureToast(activity)) {
                        requireView().findViewById<EditText>(R.id.et_comment).setText("")
                        callBack?.onCommentPosted()
                        dismiss()
                    }
                }, Consumer {
                    loadingDialog.dismiss()
                    it.printStackTrace()
                })
    }


    /**
     * True until the first onResume has run.
     */
    private var firstResume = true
}
