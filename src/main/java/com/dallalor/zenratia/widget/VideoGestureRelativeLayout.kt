package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.RelativeLayout
import kotlin.math.abs

/**
 * Player overlay that turns touches into gestures: a vertical drag on the left half changes the
 * brightness, on the right half the volume; a horizontal drag seeks (FF/REW); taps and double taps
 * are passed on.
 */
class VideoGestureRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    interface VideoGestureListener {
        fun onBrightnessGesture(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float)
        fun onVolumeGesture(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float)
        fun onFF_REWGesture(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float)
        fun onSingleTapGesture(e: MotionEvent?)
        fun onDoubleTapGesture(e: MotionEvent?)
        fun onEndFF_REW(e: MotionEvent?)
        fun onUp(e: MotionEvent?)
        fun onDown(e: MotionEvent?)
    }

    private enum class Mode { NONE, BRIGHTNESS, VOLUME, FF_REW }

    private var listener: VideoGestureListener? = null
    private var mode = Mode.NONE

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            mode = Mode.NONE
            listener?.onDown(e)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (mode == Mode.NONE) {
                mode = when {
                    abs(distanceX) > abs(distanceY) -> Mode.FF_REW
                    (e1?.x ?: e2.x) < width / 2f -> Mode.BRIGHTNESS
                    else -> Mode.VOLUME
                }
            }
            when (mode) {
                Mode.BRIGHTNESS -> listener?.onBrightnessGesture(e1, e2, distanceX, distanceY)
                Mode.VOLUME -> listener?.onVolumeGesture(e1, e2, distanceX, distanceY)
                Mode.FF_REW -> listener?.onFF_REWGesture(e1, e2, distanceX, distanceY)
                Mode.NONE -> {}
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onSingleTapGesture(e)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTapGesture(e)
            return true
        }
    })

    fun setVideoGestureListener(listener: VideoGestureListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            if (mode == Mode.FF_REW) listener?.onEndFF_REW(event)
            mode = Mode.NONE
            listener?.onUp(event)
        }
        return true
    }
}
