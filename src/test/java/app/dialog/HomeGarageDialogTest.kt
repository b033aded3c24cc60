/*
 * Robolectric tests of HomeGarageDialog. show passes an image URL and a route path, commits the
 * dialog under the tag garage and runs the main looper. Tapping the image must start
 * SimpleWebViewActivity with the decoded url extra and remove the dialog. Tapping close must
 * remove it without starting anything. show must still add the dialog after the activity has
 * stopped.
 */
package app.dialog

import android.os.Looper
import android.view.View
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.privetor.yourcar.R
import com.privetor.yourcar.module.webview.SimpleWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeGarageDialogTest {

    private fun show(activity: FragmentActivity): HomeGarageDialog {
        val dialog = HomeGarageDialog()
        dialog.arguments = Bundle().apply {
            putString("img", "http://127.0.0.1:18080/pop/garage.png")
            // The url is encoded into the path's query so its colons and slashes survive; the
            // started activity must receive it decoded.
            putString("path", "SimpleWebView?url=" + Uri.encode("http://127.0.0.1:18080/garage.html"))
        }
        dialog.show(activity.supportFragmentManager, "garage")
        // Idling the main looper lets the show transaction and view creation finish before the
        // view is used.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun tappingTheImageRoutesItsPathAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = show(activity)

        dialog.requireView().findViewById<View>(R.id.iv_content).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Returns the first intent the shadow recorded as started, or null if none was started.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SimpleWebViewActivity::class.java.name, started.component?.className)
        assertEquals("http://127.0.0.1:18080/garage.html", started.getStringExtra("url"))
        // A null lookup under the tag means the dialog was dismissed.
        assertNull(activity.supportFragmentManager.findFragmentByTag("garage"))
    }

    @Test
    fun closeDismissesWithoutRouting() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = show(activity)

        dialog.requireView().findViewById<View>(R.id.close).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(activity.supportFragmentManager.findFragmentByTag("garage"))
    }

    @Test
    fun showsOnceTheScreensStateIsSaved() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Pausing and stopping saves the activity's state, after which a plain commit throws an
        // IllegalStateException.
        controller.pause().stop()
        val fm = controller.get().supportFragmentManager
        HomeGarageDialog().show(fm, "garage")
        // Covers the show overload that takes a transaction, as well as the one that takes a
        // manager.
        HomeGarageDialog().show(fm.beginTransaction(), "other")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(fm.findFragmentByTag("garage"))
        assertNotNull(fm.findFragmentByTag("other"))
    }
}
