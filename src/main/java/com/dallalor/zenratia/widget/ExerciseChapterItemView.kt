/*
 * Builds one row of a collapsible exercise chapter tree, nesting a new instance of itself for
 * every child bean, and shows done/total progress with start and redo actions. setData stores the
 * bean and calls createLayout, which inflates the row, wires click listeners, fills name and
 * progress and recursively builds the child rows. The views stay null until then, so updateRate
 * and updateView change nothing before it. Expanding flips the bean's expand flag and toggles the
 * child container. The start and redo buttons pass the bean to the hosting
 * ExerciseChapterListActivity with a mode number 0, 1 or 2.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExStructureBean
import com.dallalor.zenratia.ui.exercise.chapter.ExerciseChapterListActivity

/**
 * aContext is kept so the click handler can reach the hosting list activity; nested rows receive
 * the same context.
 */
class ExerciseChapterItemView(private val aContext: Context, attrs: AttributeSet? = null) : LinearLayout(aContext, attrs), View.OnClickListener {

    private var mItem: ExStructureBean? = null

    var ll_item_content: LinearLayout? = null
    var ll_child_group: LinearLayout? = null
    var iv_expand: ImageView? = null
    var tv_rate: TextView? = null
    var tv_start_exercise: TextView? = null
    var tv_reset_exercise: TextView? = null
    var ll_item_click: LinearLayout? = null


    init {
        orientation = LinearLayout.VERTICAL
    }

    fun getMItem(): ExStructureBean? {
        return mItem
    }

    /**
     * Only replaces the stored bean and nothing is re-inflated or redrawn, so call updateRate
     * afterwards to refresh the progress text.
     */
    fun setMItem(mItem: ExStructureBean?) {
        this.mItem = mItem
    }

    /**
     * Meant to be called once per instance: createLayout inflates into this view, so a second call
     * adds another copy of the row.
     */
    fun setData(item: ExStructureBean) {
        mItem = item

        createLayout()
    }

    /**
     * The flag lives on the bean, so the state lasts as long as the bean does; the visual update
     * is skipped for rows without children.
     */
    fun changeState() {
        mItem?.let {
            it.expand = !it.expand
        }
        updateView()
    }

    private fun updateView() {
        if (mItem?.child.isNullOrEmpty()) {
            return
        }

        if (mItem?.expand == true) {
            ll_child_group?.visibility = View.VISIBLE
            iv_expand?.setImageResource(R.drawable.icon_triangle_down_blue)
        } else {
            ll_child_group?.visibility = View.GONE
            iv_expand?.setImageResource(R.drawable.icon_triangle_right_gray)
        }
    }

    /**
     * Reused across updateRate calls and cleared each time before appending.
     */
    val sb: StringBuilder = StringBuilder()
    /**
     * 更新做题进度
     */
    fun updateRate() {
        // tv_start_exercise is only set in createLayout, so calling this before setData returns
        // without change.
        if (tv_start_exercise == null || mItem == null) {
            return
        }
        sb.setLength(0)
        // For example doneCount 3 and questionCount 10 give "(3/10)" and take the continue branch
        // below.
        sb.append("(").append(mItem!!.doneCount).append("/").append(mItem!!.questionCount).append(")")
        tv_rate?.text = sb.toString()

        // This branch also catches 0/0, labelling it as redo, and leaves the reset button's
        // visibility as it was.
        if (mItem!!.doneCount >= mItem!!.questionCount) {
            //完成度100%
            tv_start_exercise?.text = "重做"
        } else if (mItem!!.doneCount < 1) {
            tv_reset_exercise?.visibility = View.GONE
            tv_start_exercise?.text = "去做题"
        } else {
            tv_reset_exercise?.visibility = View.VISIBLE
            tv_start_exercise?.text = "继续"
        }

        //通知子条目更新
        if (ll_child_group != null) {
            if (ll_child_group!!.childCount > 0) {
                for (pos in 0 until ll_child_group!!.childCount) {
                    val childAt = ll_child_group?.getChildAt(pos)
                    val childView = when (childAt) {
                        is ExerciseChapterItemView -> {
                            childAt
                        }
                        else -> null
                    }
                    childView?.updateRate()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_item_click -> {
                //只有子条目有数据，才可以展开
                if (mItem?.child.isNullOrEmpty()) {
                    return
                }
                changeState()
            }
            R.id.tv_reset_exercise -> {
                //开始重做
                when (aContext) {
                    is ExerciseChapterListActivity -> aContext
                    else -> null
                }?.startExercise(mItem, 2)
            }
            R.id.tv_start_exercise -> {
                //开始做题
                if (mItem!!.questionCount > 0) {
                    // The mode uses the same thresholds as the label in updateRate: 10/10 gives 2
                    // (redo), 3/10 gives 1 (continue) and 0/10 gives 0 (start).
                    val con = when {
                        mItem!!.doneCount >= mItem!!.questionCount -> 2
                        mItem!!.doneCount > 0 -> 1
                        else -> 0
                    }
                    when (aContext) {
                        is ExerciseChapterListActivity -> aContext
                        else -> null
                    }?.startExercise(mItem, con)
                } else {
                    ToastUtil.showToastShort("没有试题")
                }
            }
        }
    }

    fun createLayout() {
        LayoutInflater.from(context).inflate(R.layout.layout_exercise_chapter_item, this)
        ll_item_content = findViewById<LinearLayout>(R.id.ll_item_content)!!

        ll_item_click = ll_item_content?.findViewById(R.id.ll_item_click)
        iv_expand = ll_item_content?.findViewById(R.id.iv_expand)
        tv_rate = ll_item_content?.findViewById(R.id.tv_rate)
        tv_reset_exercise = ll_item_content?.findViewById(R.id.tv_reset_exercise)
        tv_start_exercise = ll_item_content?.findViewById(R.id.tv_start_exercise)
        tv_reset_exercise?.setOnClickListener(this)
        tv_start_exercise?.setOnClickListener(this)
        val tv_name = ll_item_content?.findViewById<TextView>(R.id.tv_name)
        tv_name?.text = mItem?.name

        updateRate()

        if (mItem?.child.isNullOrEmpty()) {
            iv_expand?.visibility = View.GONE
        } else {
            // The lookup happens before any nested row is added, so it finds this row's own
            // container. Rows without children keep ll_child_group null, which also skips the
            // child loop in updateRate.
            ll_child_group = findViewById(R.id.ll_child_group)

            // Each child's setData builds its whole subtree before the child is attached here.
            mItem?.child?.forEach {
                val childView = ExerciseChapterItemView(aContext)
                childView.setData(it)
                ll_child_group?.addView(childView)
            }

            iv_expand?.visibility = View.VISIBLE
            ll_item_click?.setOnClickListener(this)
            // Applies the bean's starting expand flag, so a bean already marked expanded opens on
            // first display.
            updateView()
        }
    }
}
