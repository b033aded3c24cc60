package app.audio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioManagerTest {

    @Test
    fun stoppingReportsTheRecordingOnceAndASecondStopDoesNothing() {
        val reported = mutableListOf<Long>()
        val audio = AudioManager.getInstance()
        audio.startRecording { reported.add(it) }
        audio.stopRecording()
        audio.stopRecording()
        assertEquals(1, reported.size)
    }

    @Test
    fun stopPlaybackWithNothingPlayingLeavesTheStateAlone() {
        val audio = AudioManager()
        audio.stopPlayback()
        assertFalse(audio.isPlaying)
    }
}
