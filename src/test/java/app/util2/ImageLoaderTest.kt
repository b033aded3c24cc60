/*
 * Checks ImageLoader's builder rules. Asking for both a round image and a corner radius throws
 * ConflictException, whichever comes first. A zero radius after roundImage is allowed, and each
 * setter returns the same loader.
 */
package app.util2

import android.widget.ImageView
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test(expected = ImageLoader.ConflictException::class)
    fun aRoundImageCannotAlsoHaveCorners() {
        ImageLoader(context).setTarget(ImageView(context)).roundImage().cornerRadius(4f)
    }

    @Test(expected = ImageLoader.ConflictException::class)
    fun cornersCannotBeMadeRoundAfterwards() {
        ImageLoader(context).cornerRadius(4f).roundImage()
    }

    @Test
    fun aZeroRadiusKeepsTheRoundShapeAndTheBuilderChains() {
        val loader = ImageLoader(context)
        // A radius of 0f is accepted after roundImage, where 4f in the first test is not.
        assertSame(loader, loader.roundImage().cornerRadius(0f).placeholder(-1).setErrorResource(-1))
    }
}
