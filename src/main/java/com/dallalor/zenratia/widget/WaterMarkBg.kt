/*
 * A drawable that tiles its labels as slanted watermark text. Each tile stacks every label 18dp
 * apart. Tiles repeat every two label widths along a row, and odd rows shift by one width to
 * stagger them. The canvas is rotated by degress about its origin, and the ranges start at -right
 * and run 100dp past the bottom, beyond the bounds, so the rotated grid still covers them.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.dallalor.core.util.UIUtil

class WaterMarkBg(private val context: Context, private val labels: List<String>, private val degress: Int, private val fontSize: Int) : Drawable() {

    private val paint = Paint()

    init {
        try {
            // If creation fails, the paint keeps its default typeface.
            paint.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC)
        } catch (e: Exception) {

        }
    }

    override fun draw(canvas: Canvas) {
        val rightX: Int = bounds.right
        val bottomY: Int = bounds.bottom

        //绘制背景（背景填充透明色）
        canvas.drawColor(Color.TRANSPARENT)
        paint.color = Color.parseColor("#FF333333") //设置文字颜色
        paint.isAntiAlias = true      //设置抗锯齿
        // fontSize is in dp and is converted on every draw.
        paint.textSize = UIUtil.dp2px(context, fontSize.toFloat()).toFloat()
        canvas.save()
        canvas.rotate(degress.toFloat())//旋转画布，制作出文字倾斜效果

        // labels must hold at least one entry, and only the first sets the horizontal spacing.
        val width = paint.measureText(labels[0])
        var count = 0
        // For example, a bottom of 1000 gives 100px, so each row step is 100px plus 28dp.
        val rowInterval = bottomY / 10
        val x = UIUtil.dp2px(context, 100f)
        var y = rowInterval
        while(y <= bottomY + x) { // 逐行绘制
            // count % 2 is 0 or 1, so odd rows start one label width further right.
            var  i = -rightX + count % 2 * width
            while(i < rightX) {
                var h = 0
                for(label in labels) {
                    canvas.drawText(label, i.toFloat(), (y + h).toFloat(), paint)
                    h += UIUtil.dp2px(context, 18f)  // 各标签之间的纵向间距为18
                }
                i += 2 * width
            }

            y += rowInterval + UIUtil.dp2px(context, 28f)  // 行间隔额外增加28
            count++
        }
        canvas.restore()
    }


    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getAlpha(): Int {
        // The alpha reported is fixed at 160; setAlpha and setColorFilter leave drawing unchanged.
        return 160
    }

    @Deprecated("syntax", ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat"))
    override fun getOpacity(): Int {
        // Tells the framework that this drawable leaves areas behind it showing through.
        return PixelFormat.TRANSLUCENT
    }
}
