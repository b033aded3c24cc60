/*
 * Checks VideoPreviewActivity's player through the activity lifecycle and its reaction to a
 * missing EXTRA_VIDEO_URL. The first test follows one controller through setup, pause, resume and
 * destroy, reading the StandardGSYVideoPlayer state after each step; the second builds the
 * activity with an empty intent.
 */
package com.privetor.yourcar.module.post_moment

import android.content.Intent
import com.privetor.yourcar.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoPreviewActivityTest {

    @Test
    fun playsRecordedFileLoopingWhileOnScreen() {
        // 64 zero bytes, not a playable video; the assertions only read the player's url, looping
        // flag and state.
        val clip = File(RuntimeEnvironment.getApplication().cacheDir, "rec.mp4").apply { writeBytes(ByteArray(64)) }
        val controller = Robolectric.buildActivity(VideoPreviewActivity::class.java,
                Intent().putExtra(VideoPreviewActivity.EXTRA_VIDEO_URL, clip.path)).setup()
        val player = controller.get().findViewById<StandardGSYVideoPlayer>(R.id.video_view)
        assertEquals(clip.path, player.url)
        assertTrue(player.looping)
        // Playback has already started once setup finishes.
        assertEquals(State.PLAYING, player.state)
        controller.pause()
        assertEquals(State.PAUSED, player.state)
        controller.resume()
        assertEquals(State.PLAYING, player.state)
        controller.pause().stop().destroy()
        // The player is only released once the full pause, stop, destroy sequence has run.
        assertEquals(State.RELEASED, player.state)
    }

    @Test
    fun missingAddressIsToldAndNothingPlays() {
        val activity = Robolectric.buildActivity(VideoPreviewActivity::class.java, Intent()).setup().get()
        assertEquals("视频不存在或链接错误", ShadowToast.getTextOfLatestToast())
        // Besides the toast, no url is handed to the player.
        assertNull(activity.findViewById<StandardGSYVideoPlayer>(R.id.video_view).url)
    }
}
