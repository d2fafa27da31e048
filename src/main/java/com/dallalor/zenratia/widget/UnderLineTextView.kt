/*
 * A text view that paints a solid bar across its full width at the bottom edge, behind the text.
 * The bar's height and color come from XML attributes, defaulting to 5dp and the app's main color.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R

// 下划线TEXTVIEW
class UnderLineTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?): AppCompatTextView(context, attrs) {
    var underLineHeight: Int  // 下划线的高度
    var underLineColor: Int

    init {

        val array = context.obtainStyledAttributes(attrs, R.styleable.UnderLineTextView)
        // The dimension comes back in pixels as a float and is truncated.
        underLineHeight = array.getDimension(R.styleable.UnderLineTextView_underline_height, UIUtil.dp2px(context, 5f).toFloat()).toInt()
        underLineColor = array.getColor(R.styleable.UnderLineTextView_underline_color, HlsApp.mainColor)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // For example, a 100px-tall view with a 15px line fills rows 85 to 100.
        val rect = Rect(0, height - underLineHeight, width, height)
        val paint = Paint()
        paint.color = underLineColor

        canvas.drawRect(rect, paint)
        // The bar is drawn first, so the text paints over it.
        super.onDraw(canvas)
    }
}
