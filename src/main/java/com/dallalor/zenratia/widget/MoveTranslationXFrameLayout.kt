/*
 * Lets the user drag this layout sideways with the finger to turn pages. onInterceptTouchEvent
 * takes the gesture from the children once a horizontal move passes the touch slop. onTouchEvent
 * then starts the drag, moves the view through translationX within limits, and on release picks an
 * outcome for revert(). revert() either springs the view back or slides it out and in again while
 * telling the listener to change page. isMove is the shared drag flag: only onTouchEvent sets it,
 * and release or cancel clears it.
 */
package com.dallalor.zenratia.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.util.AppUtil

class MoveTranslationXFrameLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var isMove = false
    var startX = 0f
    var startTranslationX = 0f
    var maxTranslationX = 0f
    var minTranslationX = 0f
    var parentWidth = 0
    var enableMove = false

    var downX = 0f

    val touchSlop: Float // 认定为用户想要滑动的最小移动距离
    init {
        val configuration =  ViewConfiguration.get(context);
        touchSlop = configuration.scaledTouchSlop.toFloat()

    }
    val INVALID_POINTER = -1
    var mActivePointerId =INVALID_POINTER
    /**
     * X of the active pointer at DOWN. It is replaced only once the slop is passed, so the slop
     * check measures from the touch-down point and not from the previous MOVE.
     */
    var mLastMotionX:Float = 0f
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if(!enableMove)return super.onInterceptTouchEvent(ev)
        val action = ev?.action
        LogUtil.writeDebug("MoveTranslationXFrameLayout onInterceptTouchEvent action:"+action)
        if(action==MotionEvent.ACTION_MOVE && isMove){
            //在MOVE时候不让子类拦截
            return true
        }
        when (action!! and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_MOVE -> {
                if (mActivePointerId!=INVALID_POINTER) {
                    val pointerIndex = ev!!.findPointerIndex(mActivePointerId)
                    if (pointerIndex != -1) {
                        val x = ev.getX(pointerIndex)
                        if (Math.abs(x - mLastMotionX) > touchSlop){
                            mLastMotionX = x
                            // The ancestors are asked to leave the gesture alone. Returning true
                            // makes the children get a cancel, and the following events come to
                            // onTouchEvent.
                            parent?.requestDisallowInterceptTouchEvent(true)
                            return true
                        }
                    }
                }
            }

            MotionEvent.ACTION_DOWN ->{
                mLastMotionX = ev!!.x
                mActivePointerId = ev.getPointerId(0)
                downX = ev.rawX
                // DOWN is never intercepted, so children still get taps and clicks; the gesture
                // can only be taken on a later MOVE.
                return false
            }
            MotionEvent.ACTION_CANCEL ->{
                isMove = false
            }
            MotionEvent.ACTION_UP ->{
                isMove = false
            }
        }

        return super.onInterceptTouchEvent(ev)

    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        LogUtil.writeDebug("MoveTranslationXFrameLayout onTouchEvent action:"+ev?.action)
        val action = ev?.actionMasked
        if(action==MotionEvent.ACTION_DOWN){
            downX= ev!!.rawX
            LogUtil.writeDebug("MoveTranslationXFrameLayout downX:"+downX)
        }else if(action==MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            if(isMove){
                isMove = false
                val tranX = this.translationX
                val halfWidth = parentWidth/2
                // Example: parentWidth 1080 gives halfWidth 540. A release at 300 springs back, at
                // 600 goes to the previous page, and at -600 goes to the next page.
                if(Math.abs(tranX)<halfWidth) revert(0)
                else if(tranX>0)revert(-1)
                else revert(1)
            }
        }else if(action==MotionEvent.ACTION_MOVE){
            val moveX = ev!!.rawX
            LogUtil.writeDebug("MoveTranslationXFrameLayout moveX:$moveX,touchSlop:$touchSlop")
            // The first MOVE that reaches this method while enableMove is true starts the drag and
            // records the limits. parentWidth, which revert() uses, is only set here.
            if(!isMove && enableMove){
                LogUtil.writeDebug("MoveTranslationXFrameLayout 开始滑动")
                isMove = true
                startX = moveX
                //pad上移动范围要小一点
                val maxDistance = if(AppUtil.isFitPadUI())  UIUtil.dp2px(context,50f)else UIUtil.dp2px(context,20f)
                parentWidth = (parent as ViewGroup).width
                // Example: a 1080 px parent and 20 dp at 3x density (60 px) give limits of -1020
                // to 1020, so the drag always stops maxDistance short of a full parent width.
                maxTranslationX = parentWidth - maxDistance.toFloat()
                minTranslationX = -1 * maxTranslationX
                startTranslationX = this.translationX
            }
            if(isMove){
                // The target is the translation at drag start plus the finger's raw-X travel since
                // then, so a drag begun during an animation continues from where the view is.
                var toTranX = startTranslationX+(moveX-startX)+0.5f
                if(toTranX<minTranslationX){
                    toTranX = minTranslationX
                }else if(toTranX>maxTranslationX){
                    toTranX = maxTranslationX
                }
                setTranslationX(toTranX)
            }
        }

        // Returning true for every action, DOWN included, keeps this view as the target for the
        // rest of the gesture even when no child handles the touch.
        return true
    }

    private fun revert(type: Int){
        // A full parent width always takes 200 ms. With 1080 px the speed is 5.4 px/ms, so a 300
        // px return lasts about 55 ms.
        val speed = parentWidth/200f//每毫秒移动的像素
        when(type){
            0 ->{
                val animator = ObjectAnimator.ofFloat(this,"translationX",0f)
                animator.duration = (Math.abs(this.translationX)/speed).toLong()
                animator.start()
            }
            -1 ->{
                // The view slides out to the right. At the end the listener is told -1, the view
                // jumps to -parentWidth and revert(0) brings it back over 200 ms, so the new
                // content enters from the left.
                val animator = ObjectAnimator.ofFloat(this,"translationX",parentWidth.toFloat())
                animator.duration = (Math.abs(this.translationX - parentWidth)/speed).toLong()
                animator.addListener(object :AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        mMoveGestureListener?.changePage(-1)
                        translationX = -1f * parentWidth
                        revert(0)
                    }
                })
                animator.start()
            }
            1->{
                // This mirrors the -1 case: the view slides out to the left, the listener is told
                // 1, and the view comes back in from the right.
                val animator = ObjectAnimator.ofFloat(this,"translationX",-1f * parentWidth)
                animator.duration = (Math.abs(this.translationX + parentWidth)/speed).toLong()
                animator.addListener(object :AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        mMoveGestureListener?.changePage(1)
                        translationX =  parentWidth.toFloat()
                        revert(0)
                    }
                })
                animator.start()
            }
        }
    }

    var mMoveGestureListener: MoveGestureListener? = null

    interface MoveGestureListener{
        //1: 切换下一个 -1：切换上一个
        fun changePage(type: Int)
    }

    fun setMoveGestureListener(listener: MoveGestureListener?){
        mMoveGestureListener = listener
    }
}
