/*
 * Robolectric tests of AudioManager and PcmAudioManager lifecycles. A recording must be reported
 * once, after its recorder is released. A second playback must release the first player. A missing
 * PCM file must still complete and release its track. Stopping with nothing playing must change
 * nothing. Steps that depend on background work wait on TestBackend.idleUntil for the state they
 * need.
 */
package app.audio

import android.media.AudioTrack
import com.privetor.yourcar.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioManagerTest {

    @Test
    fun stoppingReportsTheRecordingOnceAndASecondStopDoesNothing() {
        val reported = mutableListOf<Long>()
        val audio = AudioManager()
        audio.startRecording { reported.add(it) }
        audio.stopRecording()
        // The second stop must not add another report.
        audio.stopRecording()
        assertEquals(1, reported.size)
        // stopped before (or just as) the recorder started: no stale start time in the duration
        assertTrue(reported[0] < 1000)
    }

    @Test
    fun aRecordingIsStoppedAndReleasedBeforeItIsReported() {
        val audio = AudioManager()
        val states = mutableListOf<Int>()
        // The state is read inside the report callback, so it shows the recorder as it was when
        // reported.
        audio.startRecording { states.add(shadowOf(audio.recorder).state) }
        // Waits until recording is on, so the stop acts on a started recorder.
        TestBackend.idleUntil { audio.recording }
        audio.stopRecording()
        assertEquals(listOf(ShadowMediaRecorder.STATE_RELEASED), states)
    }

    @Test
    fun aNewPlaybackReleasesTheLastPlayer() {
        val path = File.createTempFile("voice", ".amr").path
        // Registers 3000 ms media with no preparation delay for the temp file, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val audio = AudioManager()
        audio.startPlayback(path) {}
        TestBackend.idleUntil { audio.isPlaying }
        val first = audio.player
        audio.startPlayback(path) {}
        // Waits until the second playback has replaced the player before checking the first.
        TestBackend.idleUntil { audio.player != null && audio.player !== first }
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    }

    @Test
    fun pcmPlaybackOfAMissingFileEndsAndReleasesItsTrack() {
        // isPlaying is set through the class rather than an instance, so it is reset before this
        // test.
        PcmAudioManager.isPlaying = false
        val pcm = PcmAudioManager()
        var completed = false
        pcm.startPlayback("/no/such/voice.pcm") { completed = true }
        TestBackend.idleUntil(3) { completed }
        assertFalse(PcmAudioManager.isPlaying)
        // An AudioTrack reports STATE_UNINITIALIZED after release, so this shows the track was
        // released.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, pcm.track.state)
    }

    @Test
    fun stopPlaybackWithNothingPlayingLeavesTheStateAlone() {
        val audio = AudioManager()
        audio.stopPlayback()
        assertFalse(audio.isPlaying)
    }
}
