/*
 * Draws a filled bar from the left edge across a fraction of this layout's width, where progress
 * runs from 0 to 1 and values of 1 or more fill it completely.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import com.dallalor.core.view.qmui.layout.QMUILinearLayout
import com.dallalor.zenratia.HlsApp

class HorizontalProgressBar(context: Context, attrs: AttributeSet?) :
    QMUILinearLayout(context, attrs) {
    val max = 1.0
    var mProgress = 0.0
    var paint = Paint()
    var rect: Rect = Rect()
    var mWidth: Int = 0
    var mHeight: Int = 0

    init {
        paint.color = HlsApp.mainColor
        paint.isAntiAlias = true
    }

    fun setColor(pcolor: Int) {
        paint.color = pcolor
    }
    fun setProgress(progress: Double) {
        mProgress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Size is captured on the first draw where width or height is still below 1 and is not
        // re-read once both are set.
        if (mWidth < 1 || mHeight < 1) {
            mWidth = width
            mHeight = height
            rect.bottom = mHeight
        }

        if (mWidth < 1) {
            return
        }

        // Progress below 0.001, including negatives, draws nothing.
        if (mProgress < 0.001) {
            return
        }


        if (mProgress >= max) {
            rect.right = mWidth
            canvas.drawRect(rect, paint)
        } else {
            // For example, 0.25 on a 400 px bar fills 100 px.
            rect.right = (mProgress * mWidth).toInt()
            canvas.drawRect(rect, paint)
        }

    }

}
