/*
 * Presents the recording side of the shared AudioManager as an AudioPlayer. setListener starts a
 * recording and passes its millisecond duration to onFinished when it stops, stop ends it, and the
 * getters read the path and duration the manager kept.
 */
package app.audio;

import app.im.base.api.AudioPlayer;
import app.im.base.api.AudioPlayerListener;

public class AudioPlayerAdapter implements AudioPlayer {

    @Override
    public void setListener(final AudioPlayerListener listener) {
        AudioManager.getInstance().startRecording(new AudioManager.ProgressListener() {
            @Override
            public void onProgress(long millis) {
                listener.onFinished(millis);
            }
        });
    }

    @Override
    public String getFilePath() {
        return AudioManager.getInstance().getOutputPath();
    }

    @Override
    public int getDuration() {
        return AudioManager.getInstance().getDuration();
    }


    @Override
    public void stop() {
        AudioManager.getInstance().stopRecording();
    }
}
