package com.privetor.yourcar.widgets.moment_view

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MomentViewTest {

    @Test
    fun theAddCellFollowsThePicturesOnlyWhileThereIsRoomLeft() {
        val view = MomentView(RuntimeEnvironment.getApplication())
        view.max_num = 2
        assertEquals(1, view.adapter.itemCount)
        view.list.add("a.jpg")
        assertEquals(2, view.adapter.itemCount)
        view.list.add("b.jpg")
        assertEquals(2, view.adapter.itemCount)
    }
}
