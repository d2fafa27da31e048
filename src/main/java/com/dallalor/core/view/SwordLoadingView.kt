/*
 * Draws a loading spinner of three crescents, each tilted in 3D and spun about the view's centre.
 * Each crescent is a filled circle with a slightly larger, offset circle erased from it. A
 * repeating ValueAnimator supplies the spin angle and invalidates on each frame. onDraw draws the
 * three crescents with fixed tilts, 120 degrees apart. Attach and detach hooks pause and resume
 * the animator, and startAnim and stopAnimAndGone tie the animation to visibility.
 */
package com.dallalor.core.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.dallalor.core.R
import kotlin.math.min

class SwordLoadingView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttr: Int = 0):View(context, attrs, defStyleAttr) {

    var radius = 0f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = context.resources.getColor(R.color.gray9)
    }

    /**
     * One turn from 0 to -360 degrees each second, repeating forever; a null interpolator makes
     * ValueAnimator run linearly.
     */
    val anim = ValueAnimator.ofFloat(0f,-360f).apply {
        interpolator = null
        repeatCount = ValueAnimator.INFINITE
        duration = 1000L
        addUpdateListener {
            invalidate()
        }
    }

    private val camera: Camera = Camera()
    private val rotateMatrix: Matrix = Matrix()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The radius is a third of the shorter side, e.g. a 90x60 view gives 20.
        radius = min(w,h)/3f
        invalidate()
    }

    val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //第一把剑
        drawSword(canvas,35f,-45f,0f)
        drawSword(canvas,50f,10f,120f)
        drawSword(canvas,35f,55f,240f)
    }

    private fun drawSword(canvas: Canvas,rotateX:Float,rotateY:Float,startValue:Float){
        // Each crescent gets its own layer, so the DST_OUT erase below removes only this
        // crescent's pixels and not those drawn earlier.
        val saveLayer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)

        rotateMatrix.reset()
        camera.save()
        camera.rotateX(rotateX)//绕x轴旋转
        camera.rotateY(rotateY)//绕y轴旋转
        camera.rotateZ(startValue+anim.animatedValue as Float)//绕z轴旋转
        camera.getMatrix(rotateMatrix)
        camera.restore()
        val centerX = width / 2f
        val centerY = height / 2f
        rotateMatrix.preTranslate(-centerX, -centerY)//首先将中心为（centerX,centerY）的矩阵原点移动到（0,0）位置，和Camera是同一个矩阵坐标
        rotateMatrix.postTranslate(centerX, centerY)//将旋转结束后的图形再搬移回来
        canvas.concat(rotateMatrix)

        canvas.drawCircle(centerX, centerY, radius,paint)

        paint.setXfermode(xfermode)
        // With radius 20, the erasing circle is centred 1px higher with radius 20.2. It reaches
        // 19.2 below centre against the filled circle's 20, leaving a sliver about 0.8px thick at
        // the bottom that tapers to nothing at the sides.
        canvas.drawCircle(centerX,centerY - radius*0.05f,radius*1.01f,paint)
        canvas.restoreToCount(saveLayer)
        // Cleared after the layer is restored, so the next crescent's filled circle draws
        // normally.
        paint.setXfermode(null)
    }

    private var resumeOnAttach = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            anim.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Remembers whether the spinner was running so onAttachedToWindow can restart it.
        // stopAnimAndGone clears this flag, so a hidden spinner stays stopped after reattaching.
        resumeOnAttach = anim.isStarted
        anim.cancel()
        super.onDetachedFromWindow()
    }

    fun startAnim(){
        anim.start()
        visibility = VISIBLE
    }
    fun stopAnimAndGone(){
        resumeOnAttach = false
        anim.cancel()
        visibility = GONE
    }
}
