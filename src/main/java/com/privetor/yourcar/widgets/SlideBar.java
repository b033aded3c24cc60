/*
 * Provides an alphabetical index strip for a list. A narrow LetterIndexView pinned to the right
 * edge draws the letters and maps touches to them. A large centred bubble TextView, added after it
 * so it draws on top, shows the letter under the finger. The strip reports each down, move and up
 * that lands on a letter to the OnTouchLetterChangeListener set by the owner. setLetters sizes the
 * strip's height from the letter count, and the inner view reaches the outer touchListener and
 * bubbleView directly as a non-static inner class.
 */
package com.privetor.yourcar.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SlideBar extends FrameLayout {



    /**
     * The field initializer runs after super() in the two-argument constructor and before the body
     * that adds this view.
     */
    public LetterIndexView letterView = new LetterIndexView(getContext());

    public SlideBar(Context context) {
        this(context, null);
    }

    public void setLetters(String[] letters) {
        this.letterView.setLetters(letters);
    }

    /**
     * Passing null also disables the bubble, since the strip shows it only when a listener is set.
     */
    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListener listenner) {
        this.touchListener = listenner;
    }

    @SuppressLint("RtlHardcoded")
    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 30 dp wide and right-aligned; the height stays wrap_content until setLetters replaces it
        // with a computed value.
        FrameLayout.LayoutParams letterViewParams = new FrameLayout.LayoutParams(
                dpToPx(30f), FrameLayout.LayoutParams.WRAP_CONTENT);
        letterViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        this.addView(letterView, letterViewParams);

        bubbleView = new TextView(getContext());
        // Text size 75 is in scaled pixels, TextView's default unit.
        bubbleView.setTextSize(75);
        bubbleView.setBackgroundColor(Color.parseColor("#7f2a8cff"));
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setGravity(Gravity.CENTER);

        LayoutParams bubbleViewParams = new LayoutParams(dpToPx(100f),
                dpToPx(100f));
        bubbleViewParams.gravity = Gravity.CENTER;
        // Hidden until the first touch lands on a letter.
        bubbleView.setVisibility(GONE);
        this.addView(bubbleView, bubbleViewParams);

    }

    public OnTouchLetterChangeListener touchListener;

    public TextView bubbleView;

    public class LetterIndexView extends View {
        public LetterIndexView(Context context) {
            super(context);
        }

        public Paint paint = new Paint();

        public boolean touching = false;
        public String[] letters = new String[]{};

        /**
         * A null array is stored as is and leaves the height unchanged, and onDraw then draws
         * nothing. For example, 26 letters at density 3 give 60 px items and a height of 60 × 27 =
         * 1620 px.
         */
        public void setLetters(String[] letters) {
            this.letters = letters;
            if (letters != null) {
                // 设置布局高度
                int h = calcHeight(getContext(), letters.length);

                // The layout params exist because the constructor has already added the strip to
                // the SlideBar.
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                layoutParams.height = h;
                this.setLayoutParams(layoutParams);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Maps the touch's fraction of the view height to a letter index, truncating. With a
            // 1620 px strip and 26 letters, y = 810 gives 0.5 × 26 = 13. Touches above or below
            // the view give indices out of range, which each branch checks before reading the
            // array.
            int letterIndex = (int) (event.getY() / this.getHeight() * letters.length);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    if (touchListener != null) {
                        if (letterIndex >= 0 && letterIndex < letters.length) {
                            touchListener.onLetterChanged(event, letters[letterIndex]);
                            showLetterBubble(letterIndex);
                            this.invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchListener != null) {
                        if (letterIndex >= 0 && letterIndex < letters.length) {
                            touchListener.onLetterChanged(event, letters[letterIndex]);
                            showLetterBubble(letterIndex);
                        }
                    }
                    break;
                // Up, cancel and any other action end the touch: the bubble is hidden at once, and
                // the final letter is still reported if it is in range.
                case MotionEvent.ACTION_UP:
                default:
                    touching = false;
                    SlideBar.this.bubbleView.setVisibility(GONE);
                    if (touchListener != null) {
                        if (letterIndex >= 0 && letterIndex < letters.length) {
                            touchListener.onLetterChanged(event, letters[letterIndex]);
                        }
                    }
                    this.invalidate();
                    break;
            }

            // Always returns true, so the strip keeps receiving the whole gesture.
            return true;
        }

        public String currentLetter;
        public Runnable hideBubbleTask;

        /**
         * 当前提示字母
         */
        private void showLetterBubble(int letterIndex) {
            String letter = letters[letterIndex];
            // Repeated events over the same letter return here, so the hide timer restarts only
            // when the letter changes.
            if (letter.equals(currentLetter)) {
                return;
            } else {
                currentLetter = letter;
                bubbleView.setText(currentLetter);
            }
            if (bubbleView.getVisibility() == GONE) {
                bubbleView.setVisibility(VISIBLE);
            }
            // Cancels the pending hide before posting a new one, so the bubble hides 3000 ms after
            // the last letter change.
            SlideBar.this.bubbleView.removeCallbacks(hideBubbleTask);
            hideBubbleTask = new Runnable() {

                @Override
                public void run() {
                    SlideBar.this.bubbleView.setVisibility(GONE);
                }
            };
            SlideBar.this.bubbleView.postDelayed(hideBubbleTask, 3000);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (letters == null || letters.length == 0) return;
            int width = getWidth();
            int itemHeight = getItemSpacing(getContext());
            if (touching) {
                // A translucent background is drawn while touching; the down and up cases
                // invalidate to switch it on and off.
                canvas.drawColor(Color.parseColor("#55000000"));
            }
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            // Letters are sized at half the strip width and centred horizontally below.
            paint.setTextSize(width / 2.0f);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            textHeight -= dpToPx(5f);
            int extraSpace = (itemHeight - textHeight);
            // Simplifies to (itemHeight − extraSpace) / 2. With itemHeight 60 and textHeight 40,
            // extraSpace is 20 and baseline is 20.
            int baseline = (itemHeight + extraSpace) / 2 - extraSpace;
            for (int i = 0; i < letters.length; i++) {

                float x = width / 2.0f - paint.measureText(letters[i]) / 2.0f;
                // Letter i sits in row i + 1, so the first item slot stays empty, which is why
                // calcHeight adds one to the count. With the numbers above, the first letter's
                // baseline is at 80.
                canvas.drawText(letters[i], x, baseline + itemHeight * (i + 1), paint);
            }

        }

        private int getItemSpacing(Context context) {
            return dpToPx(20f);
        }

        public int calcHeight(Context context, int letterCount) {
            return getItemSpacing(context) * (letterCount + 1);
        }
    }

    /**
     * Uses the system display density and rounds to nearest: 20 dp at density 2.75 gives 55 + 0.5
     * = 55.5, cast to 55.
     */
    private int dpToPx(Float dps) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dps * density + 0.5f);
    }

    public interface OnTouchLetterChangeListener {
        void onLetterChanged(MotionEvent event, String letter);
    }

}
