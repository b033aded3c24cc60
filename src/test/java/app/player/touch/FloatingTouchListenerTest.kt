/*
 * Checks FloatingTouchListener, which moves a player view by changing its FrameLayout margins as
 * the finger moves. A drag keeps the offset between the finger and the view. Margins are clamped
 * between 0 and the bounds given to the constructor, here 400 and 300. A separate case checks that
 * an up event is consumed only after the finger has moved at least five pixels along an axis since
 * the down.
 */
package app.player.touch

import android.view.MotionEvent
import android.widget.FrameLayout
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FloatingTouchListenerTest {

    /**
     * Events carry the given coordinates, with down and event times of 0 and no meta state.
     */
    private fun event(action: Int, x: Float, y: Float) = MotionEvent.obtain(0, 0, action, x, y, 0)

    @Test
    fun dragKeepsTheFingerOffsetAndStaysWithinTheMargins() {
        val ctx = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(ctx)
        val player = GSYBaseVideoPlayer(ctx)
        parent.addView(player, FrameLayout.LayoutParams(100, 100).apply { leftMargin = 100; topMargin = 50 })
        val listener = FloatingTouchListener(player, 400, 300)
        val lp = { player.layoutParams as FrameLayout.LayoutParams }

        // Down at (300,200) with the view at margins (100,50). The move to (350,260) shifts it by
        // (50,60), giving margins 150 and 110.
        listener.onTouch(player, event(MotionEvent.ACTION_DOWN, 300f, 200f))
        listener.onTouch(player, event(MotionEvent.ACTION_MOVE, 350f, 260f))
        assertEquals(150, lp().leftMargin)
        assertEquals(110, lp().topMargin)

        // A move far past the bounds clamps the margins to the constructor's 400 and 300.
        listener.onTouch(player, event(MotionEvent.ACTION_MOVE, 1000f, 1000f))
        assertEquals(400, lp().leftMargin)
        assertEquals(300, lp().topMargin)

        // A move to the origin would give margins 100-300 = -200 and 50-200 = -150, so both are
        // clamped to 0.
        listener.onTouch(player, event(MotionEvent.ACTION_MOVE, 0f, 0f))
        assertEquals(0, lp().leftMargin)
        assertEquals(0, lp().topMargin)
    }

    @Test
    fun onlyAMoveOfFivePixelsOrMoreConsumesTheUp() {
        val player = GSYBaseVideoPlayer(RuntimeEnvironment.getApplication())
        FrameLayout(RuntimeEnvironment.getApplication()).addView(player, FrameLayout.LayoutParams(10, 10))
        val listener = FloatingTouchListener(player, 100, 100)

        listener.onTouch(player, event(MotionEvent.ACTION_DOWN, 10f, 10f))
        // Four pixels on each axis stays below the threshold, so the up is not consumed and
        // returns false. Five on the y axis alone is enough to consume it.
        assertFalse(listener.onTouch(player, event(MotionEvent.ACTION_UP, 14f, 14f)))
        listener.onTouch(player, event(MotionEvent.ACTION_DOWN, 10f, 10f))
        assertTrue(listener.onTouch(player, event(MotionEvent.ACTION_UP, 10f, 15f)))
    }
}
