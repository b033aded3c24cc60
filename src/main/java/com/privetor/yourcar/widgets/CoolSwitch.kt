/*
 * A custom View that draws an on/off toggle: an outer rounded track, a background pill and a
 * sliding round knob. The layout callbacks work out the radius, travel length and end points from
 * the view size. A click calls on() or off(); these set the state, notify the listener and post a
 * message to a main-looper handler. The handler moves mTranX by 10 px every 20 ms and redraws
 * until the knob reaches an end. onDraw reads mTranX and scale to place the knob and to shrink the
 * background pill, and init(Boolean) jumps straight to an end state.
 */
package com.privetor.yourcar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View

class CoolSwitch : View {
    var mCirclePoint: Point? = null
    var mRightPoint: Point? = null
    /**
     * Half the view height; it is both the knob radius and the corner radius of every pill.
     */
    var mRadius: Int = 0
    /**
     * Distance the knob centre travels, which is the width minus one knob diameter.
     */
    var mLength: Int = 0
    /**
     * Knob offset from the left centre, from 0 (off) to mLength (on).
     */
    var mTranX: Int = 0
    private var mCirclePaint: Paint? = null//circle
    private var mBackPaint: Paint? = null//back
    private var mOutCirclePaint: Paint? = null//out circle
    /**
     * mTranX / mLength, from 0 to 1; onDraw scales the background pill by (1 - scale).
     */
    private var scale: Float = 0.toFloat()
    /**
     * Set by on() and off() and cleared by the handler at the end of the animation; while it is
     * true, the built-in click handler ignores taps.
     */
    private var isDraw: Boolean = false
    private var mCircleColor = Color.parseColor("#ffffff")
    private var mOutCircleColor = Color.parseColor("#ff6600")
    private var mBackColor = Color.parseColor("#dddddd")
    var isON: Boolean = false
        private set
    /**
     * OFF and ON are the message codes that AnimHandler switches on.
     */
    private var OFF = 0
    private val ON = 1
    /**
     * Bound to the main looper so that the invalidate() calls in handleMessage run on the UI
     * thread.
     */
    var mHandler: Handler = AnimHandler(Looper.getMainLooper())
    lateinit var mContext: Context
    var mOnSelectChangeListener: OnSelectChangeListener? = null
    /**
     * When set, it takes the place of the built-in toggling on click.
     */
    var mOnClickListener: OnClickListener? = null
    private var clickEnable = true

    constructor(context: Context) : super(context) {
        mContext = context
        init(mContext)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init(mContext)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init(mContext)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The outer pill spans x from 0 to the full width, since mCirclePoint.x - mRadius is 0,
        // and y from 0 to 2 * mRadius.
        canvas.drawRoundRect(//out circle
                RectF((mCirclePoint!!.x - mRadius).toFloat(), 0f, (mCirclePoint!!.x + mLength + mRadius).toFloat(), (mRadius * 2).toFloat()),
                mRadius.toFloat(),
                mRadius.toFloat(),
                mOutCirclePaint!!
        )
        if (isON) {
            // The pill is anchored at mRightPoint and sized by (1 - scale). With radius 20, length
            // 40 and scale 0.5, its bounds are left 60 - 60 * 0.5 = 30, top 10, right 70, bottom
            // 30. At scale 1 it collapses to a point.
            canvas.drawRoundRect(//back
                    RectF(
                            mRightPoint!!.x - (mLength + mRadius) * (1 - scale),
                            mRadius - mRadius * (1 - scale),
                            mRightPoint!!.x + mRadius * (1 - scale),
                            mRadius + mRadius * (1 - scale)
                    ),
                    mRadius.toFloat(),
                    mRadius.toFloat(),
                    mCirclePaint!!)
            // The knob is drawn at 95% of the radius, so the outer track colour shows around it.
            canvas.drawCircle(
                    mCirclePoint!!.x.toFloat() + mTranX,
                    mCirclePoint!!.y.toFloat(),
                    mRadius * 0.95f,
                    mCirclePaint!!)
        } else {
            // The off branch draws the pill in the back colour, then a 95% pill in the circle
            // colour inside it, leaving a thin rim.
            canvas.drawRoundRect(//back
                    RectF(
                            mRightPoint!!.x - (mLength + mRadius) * (1 - scale),
                            mRadius - mRadius * (1 - scale),
                            mRightPoint!!.x + mRadius * (1 - scale),
                            mRadius + mRadius * (1 - scale)
                    ),
                    mRadius.toFloat(),
                    mRadius.toFloat(), mBackPaint!!)
            canvas.drawRoundRect(//inner
                    RectF(
                            mRightPoint!!.x - (mLength + mRadius) * 0.95f * (1 - scale),
                            mRadius - mRadius * (1 - scale) * 0.95f,
                            mRightPoint!!.x + mRadius * (1 - scale) * 0.95f,
                            mRadius + mRadius * (1 - scale) * 0.95f
                    ),
                    mRadius.toFloat(),
                    mRadius.toFloat(),
                    mCirclePaint!!)
            // A full-radius back-coloured circle sits under the 95% circle-coloured knob drawn
            // next, which gives the knob an outline.
            canvas.drawCircle(//circle
                    mCirclePoint!!.x.toFloat() + mTranX,
                    mCirclePoint!!.y.toFloat(),
                    mRadius.toFloat(),
                    mBackPaint!!)

            canvas.drawCircle(
                    mCirclePoint!!.x.toFloat() + mTranX,
                    mCirclePoint!!.y.toFloat(),
                    mRadius * 0.95f,
                    mCirclePaint!!)
        }
    }

    /**
     * Width 120 and height 40 give radius 20, length 80, mCirclePoint (20,20) and mRightPoint
     * (100,20). The knob is snapped to the end that matches isON.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mRadius = height / 2
        mLength = width - 2 * mRadius
        mCirclePoint = Point(mRadius, mRadius)
        mRightPoint = Point(mRadius + mLength, mRadius)
        mTranX = if (isON) mLength else 0
    }

    /**
     * Same derivation as onMeasure, using the new size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRadius = h / 2
        mLength = w - 2 * mRadius
        mCirclePoint = Point(mRadius, mRadius)
        mRightPoint = Point(mRadius + mLength, mRadius)
        mTranX = if (isON) mLength else 0
    }

    fun setClickEnable(enable: Boolean) {
        this.clickEnable = enable
    }

    fun setOnSelectChangeListener(onSelectChangeListener: OnSelectChangeListener?) {
        this.mOnSelectChangeListener = onSelectChangeListener
    }

    private inner class AnimHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each step reposts while mTranX is still above 0. A step that lands in (-10, 0] is
            // snapped to 0 and draws a final frame. Any lower value only clears isDraw.
            if (msg.what == OFF) {
                mTranX -= 10
                scale = mTranX.toFloat() / mLength.toFloat()
                if (mTranX > 0) {
                    invalidate()
                    sendEmptyMessageDelayed(OFF, 20)
                } else if (mTranX > -10) {
                    mTranX = 0
                    scale = 0f
                    invalidate()
                    isDraw = false
                } else {
                    isDraw = false
                }
            } else if (msg.what == ON) {
                // With mLength 75 the steps run 10, 20 … 70 and reschedule; 80 falls in [75, 85),
                // so it is snapped to 75 with scale 1 for the final frame.
                mTranX += 10
                scale = mTranX.toFloat() / mLength.toFloat()
                if (mTranX < mLength) {
                    invalidate()
                    sendEmptyMessageDelayed(ON, 20)
                } else if (mTranX < mLength + 10) {
                    mTranX = mLength
                    scale = 1f
                    invalidate()
                    isDraw = false
                } else {
                    isDraw = false
                }
            }
        }
    }

    /**
     * isON changes at once, but the first redraw comes from the handler 50 ms later. The listener
     * is told synchronously, before the animation runs.
     */
    fun on() {
        isDraw = true
        isON = true
        mHandler.sendEmptyMessageDelayed(ON, 50)
        if (mOnSelectChangeListener != null) {
            mOnSelectChangeListener!!.onSelectChanged(true)
        }
    }

    fun off() {
        isDraw = true
        isON = false
        mHandler.sendEmptyMessageDelayed(OFF, 50)
        if (mOnSelectChangeListener != null) {
            mOnSelectChangeListener!!.onSelectChanged(false)
        }
    }


    interface OnSelectChangeListener {

        fun onSelectChanged(isSelect: Boolean)
    }

    /**
     * Builds the three paints from the colour fields and installs the built-in click handling.
     */
    private fun init(context: Context) {
        mContext = context

        mCirclePaint = Paint()
        mCirclePaint!!.setColor(mCircleColor)
        mCirclePaint!!.setStyle(Paint.Style.FILL)
        mCirclePaint!!.setAntiAlias(true)

        mBackPaint = Paint()
        mBackPaint!!.setColor(mBackColor)
        mBackPaint!!.setStyle(Paint.Style.FILL)
        mBackPaint!!.setAntiAlias(true)

        mOutCirclePaint = Paint()
        mOutCirclePaint!!.setStrokeWidth(1f)
        mOutCirclePaint!!.setColor(mOutCircleColor)
        mOutCirclePaint!!.setStyle(Paint.Style.FILL)
        mOutCirclePaint!!.setAntiAlias(true)

        setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // If disabled, the click is dropped. If an external listener is set, only that
                // listener runs. Otherwise the click toggles, unless an animation is still
                // running.
                if (!clickEnable) return
                if (mOnClickListener != null) {
                    mOnClickListener!!.onClick(v)
                } else {
                    if (isDraw) {
                        //只能连续开关要求时间间隔

                    } else {
                        if (isON) {
                            off()
                        } else {
                            on()
                        }
                    }
                }
            }
        })
    }

    fun addOnClickListener(clickListener: OnClickListener?) {
        this.mOnClickListener = clickListener
    }


    /**
     * Sets the end state without animating and without calling the listener. If it is called
     * before layout, mLength is still 0, but onSizeChanged later resets mTranX from isON.
     */
    fun init(checked: Boolean) {
        if (checked) {
            isON = true
            mTranX = mLength
            scale = 1f
        } else {
            isON = false
            mTranX = 0
            scale = 0f
        }
        invalidate()
    }

    /**
     * The paints are updated in place; nothing calls invalidate(), so the new colours appear on
     * the next redraw.
     */
    fun setColor(outCircleColor: Int, circleColor: Int, backColor: Int) {
        mOutCircleColor = outCircleColor
        mCircleColor = circleColor
        mBackColor = backColor

        mOutCirclePaint!!.setColor(mOutCircleColor)
        mCirclePaint!!.setColor(mCircleColor)
        mBackPaint!!.setColor(mBackColor)
    }

}
