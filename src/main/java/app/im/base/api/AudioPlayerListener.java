/*
 * Callback through which an AudioPlayer reports that recording has ended.
 */
package app.im.base.api;

public interface AudioPlayerListener {
    /** 录音结束，millis 为录音时长 */
    void onFinished(long millis);
}
