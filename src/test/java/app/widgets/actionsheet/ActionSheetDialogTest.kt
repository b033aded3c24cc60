/*
 * Builds an action sheet through its builder and reaches the shown dialog through Robolectric's
 * latest-dialog shadow. It checks that rows keep the order in which items were added, that a row
 * click runs only that row's action and closes the sheet, and that cancel closes it without
 * running any action.
 */
package app.widgets.actionsheet

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.privetor.yourcar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActionSheetDialogTest {

    @Test
    fun showsItsRowsAndRunsOnlyThePickedOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = mutableListOf<String>()
        ActionSheetDialog(activity).builder()
                .setTitle("更换头像")
                .addSheetItem("拍照") { picked.add("拍照") }
                .addSheetItem("从相册选择") { picked.add("从相册选择") }
                .show()
        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.findViewById<LinearLayout>(R.id.ll_content)
        // Children of the row container that are not TextViews are skipped, so only item labels
        // are compared, in child order.
        val labels = (0 until rows.childCount).mapNotNull { (rows.getChildAt(it) as? TextView)?.text?.toString() }

        assertEquals(listOf("拍照", "从相册选择"), labels)
        assertEquals("更换头像", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? TextView)?.text == "从相册选择" }.performClick()
        assertEquals(listOf("从相册选择"), picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelClosesWithoutPicking() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var picked = false
        ActionSheetDialog(activity).builder().addSheetItem("男") { picked = true }.show()
        val dialog = ShadowDialog.getLatestDialog()

        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()

        assertFalse(picked)
        assertFalse(dialog.isShowing)
    }
}
