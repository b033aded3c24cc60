/*
 * Lays the SlideBar's letter view out 400 pixels tall with four letters and feeds it touch events.
 * The expected letters fit y / 400 × 4 rounded down: 150 gives index 1 (B) and 399 gives 3 (D). A
 * y of 500 gives 5, past the end, and D is still expected, so the position is clamped to the last
 * letter. The three events after the down add only two D entries, so not every event reports. The
 * up hides the bubble.
 */
package com.privetor.yourcar.widgets

import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlideBarTest {

    @Test
    fun touchReportsTheLetterUnderTheFingerAndUpHidesTheBubble() {
        val bar = SlideBar(RuntimeEnvironment.getApplication(), null)
        bar.setLetters(arrayOf("A", "B", "C", "D"))
        val seen = mutableListOf<String>()
        bar.setOnTouchLetterChangeListenner { _, letter -> seen += letter }
        val view = bar.letterView
        view.layout(0, 0, 60, 400)

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 150f, 0))
        assertEquals("B", bar.bubbleView.text.toString())
        assertEquals(View.VISIBLE, bar.bubbleView.visibility)
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 399f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 500f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 399f, 0))

        assertEquals(listOf("B", "D", "D"), seen)
        assertEquals(View.GONE, bar.bubbleView.visibility)
    }
}
