/*
 * Makes a FrameLayout follow horizontal finger drags and turns a long drag or a fling into a page
 * change, which it reports to a MoveGestureListener. onInterceptTouchEvent takes over the gesture
 * once the finger has moved past the touch slop and sets canFling. That flag lets
 * dispatchTouchEvent feed the GestureDetector. onTouchEvent moves translationX with the finger,
 * and on release or fling revert animates either back to the centre or off one side. After sliding
 * off, it notifies changePage, jumps to the opposite side and slides back to the centre. isMove
 * and isFliped, reset on ACTION_DOWN in onInterceptTouchEvent while enableMove is true, keep one
 * gesture from turning two pages.
 */
package com.dallalor.zenratia.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.AppUtil

/**
 * 单页的viewpager，允许使用左右滑动手势，以跳转页面
 */
class SingleViewPager : FrameLayout {

    interface MoveGestureListener {
        /**
         * revert sends 1 at the start of every animation, including a plain return to the centre,
         * and sends 0 only when the return-to-centre animation ends.
         */
        fun onScrollChange(type: Int) //滑动状态变化，1 开始滑动，0 回到原位

        /**
         * A leftward swipe or gotoNext reports LEFT (1), and a rightward swipe reports RIGHT (-1).
         */
        fun changePage(type: Int) //翻页方向，1 下一页，-1 上一页
    }

    var enableMove: Boolean = false //是否允许滑动
    /**
     * Only the values -1 and 1 are tested. At -1 a RIGHT turn, and at 1 a LEFT turn, skips the
     * slide-out and only returns to the centre before notifying.
     */
    var curIndex: Int = 0 //当前页的位置

    private var mMoveGestureListener: MoveGestureListener? = null //翻页监听

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)


    /**
     * Horizontal distance in pixels that a move must exceed before this view takes the gesture
     * from its children.
     */
    private val touchSlop: Float = ViewConfiguration.get(context).getScaledTouchSlop().toFloat()

    private var parentWidth: Int = 0//自己的父控件宽度
    /**
     * Set when a drag starts to the parent width minus 50dp on the pad UI or 20dp otherwise. For
     * example, a 1080px parent with 20dp at density 3 (60px) clamps the drag to ±1020.
     */
    private var maxTranslationX: Float = 0f//允许最大运移的距离度，超过这个距离，将不再移动
    private var minTranslationX: Float = 0f//最小的运移距离度，超过这个距离，将不再运移
    /**
     * Raw screen X, so it is not shifted by this view's own translation.
     */
    private var startX: Float = 0f  //手指触摸屏幕滑动的起始位置，用于转换偏移量
    /**
     * A drag continues from wherever the view already sits, not from 0.
     */
    private var startTranslationX: Float = 0f     //开始滑动view的位置

    private var isMove: Boolean = false          //是否正在移动
    /**
     * Once a page turn has started, this blocks further dragging and the release handling until
     * the next ACTION_DOWN.
     */
    private var isFliped: Boolean = false       //是否发生了翻页
    var enableGesture: Boolean = true      //是否可以使用手势控制页码跳转

    private var canFling: Boolean = false //标记是否可以进行fling

    companion object {
        const val LEFT = 1  //向左滑动页面
        const val NORMAL = 0//默认状态，中间
        const val RIGHT = -1//向右滑动页面
    }

    /**
     * Minimum raw horizontal distance between the down and up points for a fling to turn the page.
     */
    private var flingXDistance: Int = resources.getDimensionPixelSize(R.dimen.d_30dp)


    private var mGestureDetector: GestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onDown(e: MotionEvent?): Boolean {

                e ?: return false

                return super.onDown(e)

            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                // The detector is fed only after canFling is set, so a gesture with no start event
                // is ignored.
                if (e1 == null || e2 == null) return false
                return super.onScroll(e1, e2, distanceX, distanceY)
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                if (e1 == null || e2 == null) return false

                // A negative offset means the finger moved left, which sends the page LEFT. For
                // example, an offset of -120 against a 90px threshold turns the page LEFT.
                val xOffset = (e2.rawX - e1.rawX)

                if (Math.abs(xOffset) > flingXDistance) {
                    if (xOffset < 0) {
                        //向左moveview
                        revert(LEFT)
                    } else {
                        revert(RIGHT)
                    }
                    // The detector runs before super.dispatchTouchEvent, so these flags are set
                    // before onTouchEvent sees the same ACTION_UP. They keep its release branch
                    // from starting a second revert.
                    isMove = false
                    isFliped = true
                }
                return super.onFling(e1, e2, velocityX, velocityY)
            }

        })

    /**
     * enableGesture gates only flings; dragging in onTouchEvent ignores it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && enableMove && canFling && enableGesture) {
            mGestureDetector.onTouchEvent(ev)
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!enableMove) return super.onInterceptTouchEvent(ev)
        val action = ev?.action

        when {
            (action != null && action == MotionEvent.ACTION_MOVE) && isMove -> {
                return true
            }

            else -> {
                when (action!! and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> run {
                        // Records where the gesture began and clears the state from the previous
                        // gesture. It returns false so the down still reaches the children.
                        mLastMotionX = ev!!.x
                        mActivePointerId = ev.getPointerId(0)
                        canFling = false  //重置标记
                        isMove = false    //重置状态
                        isFliped = false  //重置状态
                        return false
                    }

                    MotionEvent.ACTION_MOVE -> run {
                        // if we don't have a valid id, the touch down wasn't on
                        // the viewpager
                        // so let the parent view take care of any interaction
                        if (mActivePointerId == INVALID_POINTER)
                            return super.onInterceptTouchEvent(ev)

                        val pointerIndex = ev!!.findPointerIndex(mActivePointerId)
                        if (pointerIndex == -1)
                            return super.onInterceptTouchEvent(ev)

                        // 滑动距离超过 touchSlop 时才拦截
                        val x = ev.getX(pointerIndex)
                        val xDiff = Math.abs(x - mLastMotionX)
                        // Only horizontal distance counts. The parent is told not to intercept, so
                        // this view keeps the drag.
                        if (xDiff > touchSlop) {
                            mLastMotionX = x
                            parent?.requestDisallowInterceptTouchEvent(true)
                            canFling = true //更新标记
                            return true
                        }

                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        isMove = false
                    }
                }
            }

        }

        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Always returns true, so once this view receives a down it gets the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        when (event?.actionMasked) {

            MotionEvent.ACTION_DOWN -> {

            }
            MotionEvent.ACTION_MOVE -> {

                // rawX is used because the view's local X coordinates shift as translationX
                // changes.
                val curX = event!!.rawX

                //如果第一像素移动了或者已经翻页，就有效了
                // A drag starts only while enableMove is true; one already running goes on.
                if (!isMove && !isFliped && enableMove) {
                    //进行移动
                    isMove = true
                    startX = curX
                    val bottomPadding = if (AppUtil.isFitPadUI()) {
                        UIUtil.dp2px(context, 50f)
                    } else {
                        UIUtil.dp2px(context, 20f)
                    }
                    // revert later divides by this width, so it must be read before any animation.
                    parentWidth = (parent as ViewGroup).width
                    maxTranslationX = (parentWidth - bottomPadding).toFloat()
                    minTranslationX = -1 * maxTranslationX
                    startTranslationX = translationX

                }

                if (isMove) {
                    // For example, starting at translation 0 with startX 300 and curX 520 gives
                    // 220.5, which is then clamped to the min/max range.
                    val x = startTranslationX + (curX - startX) + 0.5f


                    translationX = when {
                        x < minTranslationX -> minTranslationX
                        x > maxTranslationX -> maxTranslationX
                        else -> x
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isMove && !isFliped) {
                    isMove = false
                    val curTransX = translationX
                    // Integer half width: with a 1080px parent, a release at 600 turns the page
                    // RIGHT, and a release at 500 returns to the centre.
                    if (Math.abs(curTransX) < parentWidth / 2) {
                        //回归原本位置
                        revert(NORMAL)
                    } else {
                        //left
                        if (curTransX > 0) {
                            revert(RIGHT)
                        } else {
                            revert(LEFT)
                        }
                        isFliped = true
                    }
                }

            }
        }

        return true
    }

    private fun revert(direction: Int) {
        // Animation duration is distance / (width / 200) in ms, so a full width takes 200ms. For
        // example, 540px on a 1080px parent takes 100ms.
        val unit = parentWidth.toFloat() / 200

        mMoveGestureListener?.onScrollChange(LEFT)

        when (direction) {
            RIGHT -> {  //向右，手指向右
                // At this edge the view does not leave. It springs back and still reports the
                // turn.
                if (curIndex == -1) {
                    //回初始位置
                    revert(NORMAL)
                    mMoveGestureListener?.changePage(RIGHT)//发通知
                } else {
                    val toTrans = (parentWidth).toFloat()
                    val animator = ObjectAnimator.ofFloat(this@SingleViewPager, "translationX", toTrans)
                    animator.duration = (Math.abs(translationX - toTrans) / unit).toLong()
                    animator.addListener(object : AnimatorListenerAdapter() {
                        // The page is reported only after it has slid out. It then jumps to the
                        // far left so the new content slides in from that side.
                        override fun onAnimationEnd(animation: Animator) {
                            mMoveGestureListener?.changePage(RIGHT)//发通知
                            //移到另一侧，再从另一侧回到中间
                            translationX = parentWidth * -1f
                            //回初始位置
                            revert(NORMAL)
                        }
                    })
                    animator.start()
                }
            }

            LEFT -> {       //向左，手指向左
                if (curIndex == 1) {
                    //回初始位置
                    revert(NORMAL)
                    mMoveGestureListener?.changePage(LEFT)//发通知
                } else {
                    val toTrans = -1 * (parentWidth).toFloat()
                    val animator = ObjectAnimator.ofFloat(this@SingleViewPager, "translationX", toTrans)
                    animator.duration = (Math.abs(translationX - toTrans) / unit).toLong()
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            mMoveGestureListener?.changePage(LEFT)//发通知
                            //移到另一侧，再从另一侧回到中间
                            translationX = parentWidth.toFloat()
                            //回初始位置
                            revert(NORMAL)
                        }
                    })
                    animator.start()
                }
            }

            // Used for both a cancelled drag and the second half of a page turn.
            NORMAL -> {
                val animator = ObjectAnimator.ofFloat(this@SingleViewPager, "translationX", 0f)
                animator.duration = (Math.abs(translationX) / unit).toLong()
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mMoveGestureListener?.onScrollChange(NORMAL)
                    }
                })
                animator.start()

            }
        }
    }

    /**
     * Reads the parent width first, since otherwise it is set only at the start of a drag.
     */
    fun gotoNext() {
        parentWidth = (parent as ViewGroup).width //父控件的宽度
        revert(LEFT)
    }

    fun setMoveGestureListener(listener: MoveGestureListener?) {
        mMoveGestureListener = listener
    }


    private var mLastMotionX: Float = 0f

    private val INVALID_POINTER: Int = -1
    private var mActivePointerId: Int = INVALID_POINTER

}
