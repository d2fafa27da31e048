/*
 * Draws the image as usual, then covers the whole view with a rectangle filled in the mask color.
 */
package com.dallalor.core.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dallalor.core.R

class MaskImageView(context: Context,attrs: AttributeSet? = null):AppCompatImageView(context,attrs) {

    val maskPaint = Paint().apply {
        isAntiAlias = true
        color = context.resources.getColor(R.color.image_mask)
    }

    /**
     * Created on the first draw, then resized in place every frame, so size changes are followed
     * without allocating a new Rect.
     */
    var rect: Rect? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (null==rect){
            rect = Rect(0,0,width,height)
        }else{
            rect!!.right = width
            rect!!.bottom = height
        }
        canvas.drawRect(rect!!,maskPaint)
    }
}
