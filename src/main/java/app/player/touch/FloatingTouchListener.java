/*
 * Drags the player by rewriting its FrameLayout margins as the finger moves, keeping each margin
 * between 0 and its maximum. A down event records where the finger sits relative to the current
 * margins. Each move subtracts that offset from the new raw point, so the player keeps the same
 * spot under the finger. On up, true is returned only if the finger travelled 5 pixels or more on
 * either axis.
 */
package app.player.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * A touch listener that lets the attached player be dragged around within the given margins.
 */
public class FloatingTouchListener implements View.OnTouchListener {
    /**
     * Finger position minus margin at touch down: a leftMargin of 100 touched at rawX 300 gives
     * 200, and a move to 350 then sets leftMargin to 150.
     */
    public int offsetX;
    public int offsetY;
    public int downRawX;
    public int downRawY;
    public int maxLeftMargin;
    public int maxTopMargin;

    public GSYBaseVideoPlayer player;

    public FloatingTouchListener(GSYBaseVideoPlayer player, int maxLeftMargin, int maxTopMargin) {
        this.maxLeftMargin = maxLeftMargin;
        this.maxTopMargin = maxTopMargin;
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN: {
                downRawX = rawX;
                downRawY = rawY;
                // The player must sit in a FrameLayout, or this cast fails.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();
                offsetX = rawX - layoutParams.leftMargin;
                offsetY = rawY - layoutParams.topMargin;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) player.getLayoutParams();

                layoutParams.leftMargin = rawX - offsetX;
                layoutParams.topMargin = rawY - offsetY;
                if (layoutParams.leftMargin >= maxLeftMargin) {
                    layoutParams.leftMargin = maxLeftMargin;
                }
                if (layoutParams.topMargin >= maxTopMargin) {
                    layoutParams.topMargin = maxTopMargin;
                }
                if (layoutParams.leftMargin <= 0)
                    layoutParams.leftMargin = 0;
                if (layoutParams.topMargin <= 0)
                    layoutParams.topMargin = 0;
                player.setLayoutParams(layoutParams);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Consuming a real drag keeps it from also counting as a tap; a tiny movement
                // returns false and passes on.
                return Math.abs(downRawY - rawY) >= 5 || Math.abs(downRawX - rawX) >= 5;
            }
        }
        return false;
    }

}
