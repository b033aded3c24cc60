/*
 * Records voice clips to AMR files with MediaRecorder and plays them back with MediaPlayer, all
 * through one shared instance. startRecording sets recordRequested and starts a RecorderThread.
 * Under the manager's monitor, that thread either drops the recorder because a stop already
 * arrived, or sets startTime and starts it. A watcher thread then posts stopRecording to the main
 * looper once the configured maximum length passes. stopRecording, also under the monitor, stops
 * and releases the recorder and reports the elapsed milliseconds. startPlayback releases any
 * previous player and prepares a new one on a PlayerThread; natural completion, stopPlayback and a
 * load failure each notify completionListener.
 */
package app.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import app.im.base.common.AppConfig;
import app.im.base.common.Toaster;

import java.io.File;

/**
 * description ： AudioManager is responsible for recording and playing back message voice.
 */

public class AudioManager {
    /**
     * 声音的存储目录
     */
    public static String recordDir = AppConfig.getAudioDir();

    /**
     * Set by startRecording; stopRecording passes it the duration in milliseconds, and null means
     * no report.
     */
    public ProgressListener progressListener;
    /**
     * Replaced by each startPlayback, so only the latest caller hears about completion, stop or
     * load failure.
     */
    public PlaybackListener completionListener;
    public MediaRecorder recorder;
    /**
     * Assigned on the PlayerThread, so it can still hold the previous player or null right after
     * startPlayback returns.
     */
    public MediaPlayer player;
    /**
     * Set just before prepare/start under the monitor; stopRecording makes it equal to stopTime
     * when nothing started, giving a duration of 0.
     */
    public long startTime;
    public long stopTime;
    /**
     * Path of the latest clip, built as recordDir, the separator and a millisecond timestamp taken
     * during setup.
     */
    public String outputPath;
    /**
     * The "recording requested" flag. Start, stop and the recorder thread read and change it while
     * holding this manager's monitor.
     */
    public volatile Boolean recordRequested = false;
    /**
     * True only between a successful recorder start and stopRecording; the length watcher also
     * polls it.
     */
    public boolean recording;
    public boolean playing;

    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares one
     * recorder and player state.
     */
    public static AudioManager instance = new AudioManager();

    public static AudioManager getInstance() {
        return instance;
    }

    /**
     * 是否正在播放录音
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Does nothing if no player was ever created; otherwise it notifies the listener whether
        // or not playback had already ended.
        if (player != null) {
            player.stop();
            playing = false;
            completionListener.onPlaybackFinished();
        }
    }

    public class PlayerThread extends Thread {
        public String sourcePath;

        public PlayerThread(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        @Override
        public void run() {
            try {
                // prepare() below runs on this thread and reads the file, so a bad path ends up in
                // the catch block.
                player = new MediaPlayer();
                player.setDataSource(sourcePath);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        completionListener.onPlaybackFinished();
                        playing = false;
                    }
                });
                player.prepare();
                player.start();
                playing = true;
            } catch (Exception e) {
                // A missing or corrupt file shows a toast and still notifies the listener, so the
                // caller can leave its playing state.
                Toaster.show("语音文件已损坏或不存在");
                e.printStackTrace();
                completionListener.onPlaybackFinished();
                playing = false;
            }
        }
    }

    /**
     * 开始播放指定路径的音乐
     */
    public void startPlayback(String sourcePath, final PlaybackListener listener) {
        completionListener = listener;
        // The old player is released here, but the new one only exists once the thread runs.
        if (player != null) {
            player.release();
            player = null;
        }
        PlayerThread thread = new PlayerThread(sourcePath);
        thread.start();
    }

    /**
     * 停止录音并回调已录好的音乐的时间
     */
    public void stopRecording() {
        synchronized (this) {
            // Only the first stop after a start acts; a later stop, such as the watcher's post
            // after a manual stop, finds the flag false and does nothing.
            if (recordRequested) {
                recordRequested = false;
                stopTime = System.currentTimeMillis();
                // A stop before the recorder started has recorded nothing, so its duration is 0.
                if (!recording) {
                    startTime = stopTime;
                }
                if (recorder != null && recording) {
                    try {
                        // Cleared before stop() so that a throwing stop still leaves the manager
                        // not recording; release runs either way.
                        recording = false;
                        recorder.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recorder.release();
                }
                if (progressListener != null) {
                    // Duration is wall-clock time since startTime, reported once the recorder has
                    // stopped, so the file is complete.
                    progressListener.onProgress(stopTime - startTime);
                }

            }
        }
    }

    /**
     * 录音开始到停止之间的时长
     */
    public int getDuration() {
        // Reads the values the last stop left, e.g. startTime 1000 and stopTime 4500 give 3500.
        return (int) (stopTime - startTime);
    }

    /**
     * 录音的监听
     */
    public interface ProgressListener {
        void onProgress(long millis);
    }

    /**
     * 播放录音完毕的回调监听
     */
    public interface PlaybackListener {
        void onPlaybackFinished();
    }

    /**
     * 开始录音
     */
    public void startRecording(ProgressListener listener) {
        synchronized (this) {
            // Listener and flag are set under the monitor before the thread exists, so the
            // thread's check sees this request.
            progressListener = listener;
            recordRequested = true;
            RecorderThread recorderThread = new RecorderThread();
            recorderThread.start();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public class RecorderThread extends Thread {
        public RecorderThread() {
        }

        @Override
        public void run() {
            try {
                // Configuration must follow this order: source, format, output file, encoder, then
                // prepare and start.
                recorder = new MediaRecorder();
                //设置音频录音的输入源为麦克风
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //设置录制的音频输出格式
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                //设置输出文件的路径
                outputPath = recordDir + File.separator + (System.currentTimeMillis());
                recorder.setOutputFile(outputPath);
                //设置音频编码
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                synchronized (AudioManager.this) {
                    // A stop that arrived during setup leaves recordRequested false, so the recorder is never
                    // started, only released.
                    if (!recordRequested) {
                        recorder.release();
                        return;
                    }
                    // Taken before prepare/start, so the reported duration includes their time.
                    startTime = System.currentTimeMillis();
                    recorder.prepare();
                    recorder.start();
                    // Set under the lock, so a stop always finds a started recorder to stop.
                    recording = true;
                }
                /** 录音最长时间的计时 */
                new Thread() {
                    @Override
                    public void run() {
                        // Polls every 200 ms and exits at the next check once a stop clears either
                        // flag.
                        while (recordRequested && recording) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The limit comes from AppConfig in seconds; e.g. 60 means 60000 ms,
                            // so the stop is posted within about 200 ms after one minute.
                            if (System.currentTimeMillis() - startTime >= AppConfig.getMaxRecordSeconds() * 1000) {
                                //执行在应用的主线程里
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted to the main looper, so the automatic stop runs on
                                        // the main thread.
                                        stopRecording();
                                    }
                                });
                                // Leaves after one post so the stop is requested only once.
                                break;
                            }
                        }
                    }
                }.start();
            } catch (Exception e) {
                // A setup failure is only logged; recordRequested stays true and recording false,
                // so the next stopRecording reports a duration of 0.
                e.printStackTrace();
            }
        }
    }
}
