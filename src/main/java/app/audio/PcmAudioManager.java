/*
 * Records raw 16 kHz mono 16-bit PCM from the microphone to a file and streams such files back
 * through AudioTrack, each on its own thread, through one shared instance. Static flags coordinate
 * the threads: isRecording keeps the record loop reading, isPlaying keeps the play loop writing,
 * and playPending makes a running player stop early and start the newest requested source.
 * stopRecording and stopPlayback only clear flags; the threads react at their next buffer, release
 * the device and then report the duration or the completion.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import app.im.base.common.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PcmAudioManager {
    public long startTime;
    public static String recordDir = AppConfig.getAudioDir();
    /**
     * Recording and playback share these settings, and the files carry no header, so a file plays
     * correctly only with the same rate, channel count and encoding: 16000 samples times 2 bytes
     * is 32000 bytes per second.
     */
    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    // 音频格式
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public String sourcePath;
    public static PcmAudioManager instance = new PcmAudioManager();
    public String outputPath;
    public DurationListener listener;
    public long lastTime;
    public long stopTime;
    /**
     * Set when a request arrives during playback; the running thread then stops at its next chunk
     * and restarts with the newest sourcePath.
     */
    public static boolean playPending;
    public static boolean isPlaying;
    public static boolean isRecording;
    public AudioTrack track;
    public CompletionListener completionListener;

    public static PcmAudioManager getInstance() {
        return instance;
    }

    public void stopPlayback() {
        isPlaying = false;
    }

    public void stopRecording() {
        isRecording = false;
    }

    public void startRecording(DurationListener listener) {
        // Set before the thread starts, so its loop does not exit at once.
        isRecording = true;
        this.listener = listener;
        PcmRecorderThread recorderThread = new PcmRecorderThread();
        recorderThread.start();
    }

    public void startPlayback(String sourcePath, final CompletionListener listener) {
        this.completionListener = listener;
        this.sourcePath = sourcePath;
        // Only one player thread runs: a request during playback just stores the source and
        // listener, and the running thread starts it when it ends.
        if (isPlaying) {
            playPending = true;
        } else {
            isPlaying = true;
            PcmPlayerThread playerThread = new PcmPlayerThread(sourcePath);
            playerThread.start();
        }
    }

    public int getDuration() {
        // Milliseconds between capture start and release, as left by the last finished recording.
        return (int) (stopTime - startTime);
    }

    public String getOutputPath() {
        return outputPath;
    }

    public interface DurationListener {
        void onProgress(long millis);
    }

    public interface CompletionListener {
        void onComplete();
    }

    public void onFileReady(String path) {

    }

    public class PcmRecorderThread extends Thread {
        public PcmRecorderThread() {
        }

        @Override
        public void run() {
            AudioRecord audioRecord = null;
            FileOutputStream outputStream = null;
            try {
                // Twice the platform minimum; e.g. a minimum of 1280 bytes gives 2560 bytes, which
                // is 80 ms of audio per read.
                int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT) * 2;
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
                byte[] buffer = new byte[bufferSize];
                // startTime is taken before capture starts and stopTime after release, so the
                // reported duration includes device start and release time.
                startTime = System.currentTimeMillis();
                audioRecord.startRecording();
                // The timestamp is appended directly to recordDir; a missing parent directory is
                // created first.
                outputPath = recordDir + System.currentTimeMillis();
                File file = new File(outputPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();

                outputStream = new FileOutputStream(file);

                // Each pass blocks on a full read, so after stopRecording up to one more buffer is
                // written before the loop sees the flag.
                while (isRecording) {
                    int r = audioRecord.read(buffer, 0, bufferSize);
                    outputStream.write(buffer, 0, r);
                }
                audioRecord.stop();
                audioRecord.release();
                stopTime = System.currentTimeMillis();
                if (listener != null) {
                    // Called on this thread, before the output stream is closed.
                    listener.onProgress(stopTime - startTime);
                }
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // An error during recording still releases the recorder and closes the file.
                if (audioRecord != null) {
                    audioRecord.release();
                }
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }

    public class PcmPlayerThread extends Thread {
        public String sourcePath;

        public PcmPlayerThread(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        @Override
        public void run() {
            InputStream in = null;
            try {
                int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AUDIO_FORMAT);
                // MODE_STREAM with the minimum buffer: audio is fed in chunks by write() as the
                // file is read.
                track = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AUDIO_FORMAT, bufferSize, AudioTrack.MODE_STREAM);
                track.play();// 开始播放

                File file = new File(sourcePath);
                in = new FileInputStream(file);
                // Reads twice the track buffer per pass; write() blocks until the track accepts
                // the chunk.
                byte[] buffer = new byte[bufferSize * 2];
                int read;
                while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                    // Checked after each read, so stopPlayback or a pending request ends this
                    // playback at the next chunk.
                    if (!isPlaying || playPending) break;
                    track.write(buffer, 0, read);
                }
                // Cleared before the pending check so the restart below takes the starting branch
                // of startPlayback.
                isPlaying = false;
                in.close();
                track.stop();
                track.release();
                if (playPending) {
                    playPending = false;
                    // Plays the newest requested source with the newest listener; the interrupted
                    // playback gets no onComplete.
                    PcmAudioManager.this.startPlayback(PcmAudioManager.this.sourcePath, completionListener);
                } else if (completionListener != null) {
                    completionListener.onComplete();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A missing or unreadable file ends this playback, so later requests play again.
                isPlaying = false;
                if (track != null) {
                    track.release();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                // Failure is reported as completion, so callers handle it like the end of
                // playback.
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }
        }
    }

}
