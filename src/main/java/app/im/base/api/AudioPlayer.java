/*
 * Interface only; getDuration's milliseconds match the unit MessageFactory.createVoiceMessage
 * expects.
 */
package app.im.base.api;

/**
 * 语音按钮背后的录音器：setListener 开始录音，stop 结束，结束后可取文件和时长。
 */
public interface AudioPlayer {
    void setListener(AudioPlayerListener listener);

    String getFilePath();

    /** 毫秒 */
    int getDuration();

    void stop();
}
