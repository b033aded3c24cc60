/*
 * Shows and dismisses a dialog fragment so that neither step fails when the host's fragment state
 * is already saved. Each show overload first checks whether state is saved, either through the
 * manager or by reading a hidden flag from the transaction. If it is, the overload sets
 * DialogFragment's private show flags by reflection and commits with state loss allowed.
 * Reflection reaches those flags through the lazily found DialogFragment class, and if any
 * reflective step throws, the code falls back to the normal show.
 */
package app.dialog

import android.os.Build
import android.util.Log
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.lang.reflect.Field

open class BaseDialogFragment : DialogFragment() {
    private val logTag = ""

    override fun show(manager: FragmentManager, tag: String?) {
        // A null tag skips showing entirely; the transaction overload returns -1 in that case.
        if (tag == null) return
        if (Build.VERSION.SDK_INT < 11)
            super.show(manager, tag)
        else if (isStateSaved(manager))
            // A normal commit is not used once state is saved, so this path commits with state
            // loss allowed instead.
            showManagerByReflect(manager, tag)
        else super.show(manager, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        if (tag == null) return -1
        if (Build.VERSION.SDK_INT < 11)
            return super.show(transaction, tag)
        // When the flag can't be read, isStateSavedReflect answers true, so the reflective path is
        // taken.
        return if (isStateSavedReflect(transaction))
            showTransactionByReflect(transaction, tag)
        else super.show(transaction, tag)
    }

    open fun showTransactionByReflect(transaction: FragmentTransaction, tag: String?): Int {
        try {
            // The normal show is bypassed, so these flags are set here to match it; without them
            // the fragment would still count as dismissed and not shown.
            getDeclaredField("mDismissed").setBoolean(this, false)
            getDeclaredField("mShownByMe").setBoolean(this, true)
            transaction.add(this, tag)
            // Only the transaction path also clears this flag, after the add and before the
            // commit.
            getDeclaredField("mViewDestroyed").setBoolean(this, false)
            Log.i(logTag, "show: by reflect")
            return transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only if a reflective step threw; falls back to the standard show.
        return super.show(transaction, tag)
    }

    open fun showManagerByReflect(manager: FragmentManager, tag: String?) {
        try {
            getDeclaredField("mDismissed").setBoolean(this, false)
            getDeclaredField("mShownByMe").setBoolean(this, true)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
            Log.i(logTag, "show: by reflect")
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure above, including a missing field, drops back to the standard show.
            super.show(manager, tag)
        }
    }

    private fun getDeclaredField(fieldName: String): Field {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones, so
        // the lookup goes through the class found by dialogFragmentClass.
        val field = dialogFragmentClass.getDeclaredField(fieldName)
        field.isAccessible = true
        return field
    }

    override fun dismiss() {
        // Below API 11 the normal dismiss is used; otherwise dismissal allows state loss.
        if (Build.VERSION.SDK_INT < 11)
            super.dismiss()
        else super.dismissAllowingStateLoss()
    }

    /**
     * Does nothing to the window while the fragment has no dialog, since every step is null-safe.
     */
    fun configureWindow() {
        val dialogWindow = dialog?.window
        dialog?.requestWindowFeature(DialogFragment.STYLE_NO_TITLE)//无title
        dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        if (Build.VERSION.SDK_INT >= 21) {
            dialogWindow?.decorView?.elevation = 0f
        }
    }

    private fun isStateSaved(manager: FragmentManager?): Boolean {
        // A null manager is treated as having saved state, sending the caller down the reflective
        // path.
        return manager?.isStateSaved ?: true
    }

    private fun isStateSavedReflect(transaction: FragmentTransaction): Boolean {
        try {
            // Reads the transaction's owning manager from a private field of the record class,
            // then reads that manager's private saved-state flag.
            val mManagerField =
                Class.forName("android.support.v4.app.BackStackRecord").getDeclaredField("mManager")
            mManagerField.isAccessible = true
            //获取mManager对象
            val mHostField =
                mManagerField[transaction] as FragmentManager
            val mStateSavedField =
                Class.forName("android.support.v4.app.FragmentManagerImpl")
                    .getDeclaredField("mStateSaved")
            mStateSavedField.isAccessible = true
            //获取frgmentManager mStateSave
            val value = mStateSavedField.getBoolean(mHostField)
            Log.i(logTag, "mStateSaved: $value")
            return value

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Any reflection failure counts as saved state.
        return true
    }

    // walks up from the runtime class to DialogFragment so its private fields can be reached
    private val dialogFragmentClass: Class<*> by lazy {
        // Starting at the runtime subclass, for example HomeGarageDialog, then BaseDialogFragment,
        // then DialogFragment, the loop stops at the first class with a matching name.
        var clazz: Class<*> = javaClass
        while (clazz.name != DialogFragment::class.java.name) {
            // If the top of the hierarchy is reached without a match, the last class is kept, and
            // the field lookups then throw into the callers' catch blocks.
            val temp = clazz.superclass ?: break
            clazz = temp
        }
        clazz
    }
}
