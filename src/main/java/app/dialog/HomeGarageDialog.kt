/*
 * Shows a full-width, centred dialog with the image from its "img" argument. Tapping the image
 * routes to its "path" argument and closes the dialog, and the close view only closes it. Window
 * styling runs in onCreateView before the layout is inflated, and the width is set only on the
 * first resume.
 */
package app.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.util2.loader
import com.privetor.yourcar.R
import com.chenenyu.router.Router
import kotlinx.android.synthetic.main.dialog_home_garage.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeGarageDialog : BaseDialogFragment() {
    private var firstResume = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialogWindow = dialog?.window
        dialog?.requestWindowFeature(DialogFragment.STYLE_NO_TITLE)//无title
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)

        val attributes = dialogWindow?.attributes
        // Dims what lies behind the window by 0.6 on the 0 to 1 scale.
        attributes?.dimAmount = 0.6f//背景阴影
        attributes?.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= 21) {
            dialogWindow?.decorView?.elevation = 0f
        }

        return inflater.inflate(R.layout.dialog_home_garage, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The flag limits the layout call to the first resume, so later resumes leave the window
        // size as it is.
        if (firstResume) {
            //具体宽高可根据需求调整
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            firstResume = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values come from the fragment's arguments bundle, so they must be set before
        // showing; a missing "img" passes null to the loader.
        iv_content.loader().load(arguments?.getString("img"))
        iv_content.onClick {

            // Navigation starts before the dismiss, using the dialog's context.
            Router.build(arguments?.getString("path")).go(context)
            dismiss()
        }
        close.onClick {
            dismiss()
        }
    }


}
