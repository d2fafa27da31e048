/*
 * A LinearLayout whose child views are tab buttons. A tap checks the tapped tab, plays a short
 * scale pulse on it, and 150 ms later switches the fragment shown in a container by showing one
 * and hiding the rest. Each fragment is built from the class list by reflection on first use and
 * cached by index, so tab i maps to class i. setUp must run before any switch or preLoadAll,
 * because those read the class list, fragment array and container id with !!.
 */
package com.dallalor.zenratia.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

// Tab栏容器
class TabButtonContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    var containerId: Int? = null
    var fm: FragmentManager? = null
    /**
     * Gets the tapped index before any state changes. Returning true consumes the click, so
     * checking, animation and the fragment switch are all skipped.
     */
    var clickLis: ((index: Int)->Boolean)? = null

    private val mList = ArrayList<TabButton>()
    /**
     * -1 means nothing is selected yet, so the first tap on any tab always goes through.
     */
    private var mCurPosition = -1

    var fragmentClassList: List<Class<*>>? = null  // fragment的类对象
    var fragmentArr: Array<Fragment?>? = null  // fragment的实际对象(使用show,hide方法替代replace)

    override fun onFinishInflate() {  // View 类的方法
        super.onFinishInflate()

        for (i in 0 until childCount) {
            val button = getChildAt(i)
            // onClick reads this tag back as the index into mList and the fragment array.
            button.tag = i  // 给每一个按钮设置tag，tag就是index
            button.setOnClickListener(this)
            mList.add(button as TabButton)
        }
    }

    fun setUp(containerId: Int, fm: FragmentManager, list: List<Class<*>>) {
        this.fragmentClassList = list
        // Each slot stays null until its fragment is first created.
        this.fragmentArr = arrayOfNulls<Fragment>(list.size)
        this.containerId = containerId
        this.fm = fm
    }

    override fun onClick(v: View) {
        val index = (v.tag ?: return) as Int // 获取按钮的index

        clickLis?.let { if (it.invoke(index)) return }

        // Re-tapping the current tab starts no animation and no transaction.
        if (index == mCurPosition) return

        if (mCurPosition in 0 until mList.size) mList[mCurPosition].setChecked(false)
        val button = mList[index]
        button.setChecked(true)
        mCurPosition = index

        // 1.按钮动画
        mAnimator.cancel()
        mAnimView = button
        mAnimator.start()

        // 2.fragment切换
        this.postDelayed(mRunnable, 150)
    }

    /**
     * Uses mCurPosition as it is when the runnable runs, so after two quick taps every pending run
     * shows the latest tab.
     */
    private val mRunnable = Runnable {
        val transaction = fm?.beginTransaction()  // 开启事务，显示当前fragment
        var curFragment = fragmentArr!![mCurPosition]
        var needAdd = false
        if (curFragment == null) {
            // 新实例化一个fragment
            fragmentArr!![mCurPosition] = fragmentClassList!![mCurPosition].newInstance() as Fragment
            curFragment = fragmentArr!![mCurPosition]
            transaction?.add(containerId!!, curFragment!!)
            // A freshly added fragment is already visible, so the loop below skips showing it.
            needAdd = true
        }
        // For example, with fragments 0 and 2 created and current 2, fragment 0 is hidden and 2 is
        // shown.
        for (f in fragmentArr!!) {
            if (null == f) continue
            if (f == curFragment) {
                if (needAdd) continue
                transaction!!.show(f)
            } else {
                transaction!!.hide(f)
            }
        }

        transaction?.commitAllowingStateLoss()
    }

    /**
     * Selects tab 0 without the animation or clickLis, then switches fragments after the same
     * delay.
     */
    fun resetState() {
        if (mList.isEmpty()) return
        for (i in mList.indices) mList[i].setChecked(false)
        val button = mList[0]
        button.setChecked(true)
        mCurPosition = 0

        this.postDelayed(mRunnable, 150)
    }

    // 按钮的动画
    private var mAnimView: View? = null
    /**
     * Scale goes from 1 to 1.2 and back over 350 ms.
     */
    private val mAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1f)

    init {
        mAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            mAnimView?.scaleX = value
            mAnimView?.scaleY = value
        }

        mAnimator.duration = 350
        mAnimator.interpolator = AccelerateDecelerateInterpolator() //先加速再减速
        mAnimator.addListener(object : AnimatorListenerAdapter() {
            // This also runs on cancel, so the button never stays enlarged.
            override fun onAnimationEnd(animation: Animator) {
                mAnimView?.scaleX = 1f
                mAnimView?.scaleY = 1f
                mAnimView = null
            }
        })
    }

    /**
     * Reflection throws if a class cannot be instantiated without arguments.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun preLoadAll() {
        val transaction = fm?.beginTransaction()
        for (i in fragmentArr!!.indices) {
            // Creates and adds only the fragments not yet instantiated, in one transaction;
            // none is hidden here.
            if (fragmentArr!![i] != null) continue
            val fragment = (fragmentClassList!![i].newInstance() as Fragment).also { fragmentArr!![i] = it }
            transaction?.add(containerId!!, fragment)
        }
        transaction?.commitAllowingStateLoss()
    }

    /**
     * The end listener still runs, restoring the button's scale.
     */
    fun cancelAnim() {
        mAnimator.cancel()
    }
}
