/*
 * Turns each child of this row into a tab that, when clicked, checks its TabButton and, 150 ms
 * later, shows the matching fragment in the container and hides the others. setUp must run before
 * any tab switch or preLoadAll, because both read the fragment classes, the fragment array, the
 * manager and the container id that it stores. Fragments are created from their classes on first
 * need and kept in fragmentArr, so later switches only show and hide them. clickLis can intercept
 * a click before any state changes.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FrameAnimTabContainer(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Tab buttons in child order; an index here equals the tag set on the child and the index into
     * fragmentArr and fragmentClassList.
     */
    private val mList = ArrayList<TabButton>()
    var forbidFrameAnim: Boolean = false

    var fragmentArr: Array<Fragment?>? = null
    var fragmentClassList: List<Class<*>>? = null
    var fm: FragmentManager? = null
    var containerId: Int? = null
    var clickLis: ((index: Int) -> Boolean)? = null
    /**
     * Index of the selected tab, -1 until a tab is clicked or resetState runs; the delayed
     * runnable reads it when it fires, so the latest selection wins.
     */
    var mCurPosition = -1


    override fun onFinishInflate() {
        super.onFinishInflate()

        // Every direct child must be a TabButton or the cast throws; its position becomes its tag
        // so onClick can recover the index.
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            childView.tag = i
            childView.setOnClickListener(this)
            mList.add(childView as TabButton)
        }
    }

    /**
     * @param containerId : 需要填充到的容器id
     * @param fm fragment manager
     * @param list : 需要填充的fragment列表
     */
    fun setUp(containerId: Int, fm: FragmentManager, list: List<Class<*>>) {
        this.fragmentClassList = list
        this.fragmentArr = arrayOfNulls(list.size)
        this.containerId = containerId
        this.fm = fm
    }

    override fun onClick(v: View) {
        val position = v.tag ?: return
        position as Int
        // A listener returning true consumes the click, leaving selection and fragments untouched.
        if (clickLis?.invoke(position) == true) return
        if (position == mCurPosition) return

        // The range check skips unchecking when nothing is selected yet (-1).
        if (mCurPosition in 0 until mList.size) {
            mList[mCurPosition].setChecked(false)
        }
        val b = mList[position]
        mCurPosition = position
        // The fragment switch runs 150 ms after the button state changes, using mCurPosition as it
        // is at that moment.
        postDelayed(mRunnable, 150L)
        if (forbidFrameAnim) {
            b.setChecked(true)
        } else {
            b.startFrameAnim()
        }
    }

    /**
     * 重置状态，选中第0个
     */
    fun resetState() {

        if (mList.isNotEmpty()) {
            val size = mList.size
            for (i in 0 until size) {
                mList[i].setChecked(false)
            }
            mList[0].setChecked(true)
            mCurPosition = 0
            postDelayed(mRunnable, 150L)
        }

    }

    private val mRunnable = Runnable {
        val transaction = fm?.beginTransaction()

        var newCreate = false
        var currentFragment = fragmentArr!![mCurPosition]

        // On the first selection of a tab its fragment is built with the class's no-argument
        // constructor and added, and marked new so it is not also shown.
        if (currentFragment == null) {
            fragmentArr!![mCurPosition] = fragmentClassList!![mCurPosition].newInstance() as Fragment
            currentFragment = fragmentArr!![mCurPosition]
            transaction?.add(containerId!!, currentFragment!!)
            newCreate = true
        }

        // Every other created fragment is hidden; a current fragment created earlier is shown
        // again.
        fragmentArr!!.forEach {
            if (it != null) {
                if (it == currentFragment) {
                    if (!newCreate) {
                        transaction!!.show(it)
                    }
                } else {
                    transaction!!.hide(it)
                }
            }
        }
        // Commits even after the host's state has been saved, so the switch can be lost if that
        // state is later restored.
        transaction?.commitAllowingStateLoss()
    }

    /**
     * newInstance throws these when a fragment class has no accessible no-argument constructor.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun preLoadAll() {
        val transaction = fm?.beginTransaction()

        // Creates and adds only the fragments still missing, in one transaction; a fragment
        // already created was added when it was created.
        fragmentArr!!.forEachIndexed { index: Int, fragment: Fragment? ->
            var currentFragment = fragment
            if (currentFragment == null) {
                fragmentArr!![index] = fragmentClassList!![index].newInstance() as Fragment
                currentFragment = fragmentArr!![index]
                transaction?.add(containerId!!, currentFragment!!)
            }
        }
        transaction?.commitAllowingStateLoss()
    }

    fun setForbidAnim(forbid: Boolean) {
        this.forbidFrameAnim = forbid
    }

}
