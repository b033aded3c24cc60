/*
 * Starts VideoActivity with a video moment and follows its player through the activity lifecycle.
 * After setup the player must be playing the first media URL in a loop; pausing the screen moves
 * it to PAUSED, and stopping and destroying the screen moves it to RELEASED.
 */
package com.privetor.yourcar.module.home

import app.util2.UserInfo
import com.privetor.yourcar.R
import com.privetor.yourcar.component.SampleVideoView
import com.privetor.yourcar.data.find.FindInfo
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer.State
import org.jetbrains.anko.intentFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    @Before
    fun setUp() = UserInfo.clear()

    @Test
    fun theMomentsVideoLoopsAndStopsWithTheScreen() {
        val moment = FindInfo.Moment().apply {
            mediaType = 3
            content = "夜跑"
            // The player's url is expected to be this first media entry's artwork value.
            media = listOf(FindInfo.Moment.Media().apply { artwork = "http://127.0.0.1/v.mp4" })
        }
        // as FindFragment and CommentDetailActivity start it
        val intent = RuntimeEnvironment.getApplication().intentFor<VideoActivity>("info" to moment)
        val controller = Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
        val player = controller.get().findViewById<SampleVideoView>(R.id.video_view)
        assertEquals("http://127.0.0.1/v.mp4", player.url)
        assertTrue(player.looping)
        assertEquals(State.PLAYING, player.state)
        controller.pause()
        assertEquals(State.PAUSED, player.state)
        // RELEASED is expected only after the full pause, stop and destroy sequence.
        controller.pause().stop().destroy()
        assertEquals(State.RELEASED, player.state)
    }
}
