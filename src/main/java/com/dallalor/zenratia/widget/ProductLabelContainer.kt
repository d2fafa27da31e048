/*
 * Fills a row of inflated label slots with text tags describing a product. Each setData call first
 * hides every child, then walks the bean's flags in a fixed order. Each matching flag takes the
 * next free slot, so shown labels are packed at the front whichever flags are set. The children
 * are cast to TextView, and hidden ones use INVISIBLE, so they still take up layout space.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.bean.ProductIntroBean

/**
 * 说明：产品标签容器
 */
class ProductLabelContainer : LinearLayout {
    /**
     * This is the only constructor and it takes attrs, so the view is meant to be declared in XML;
     * inflate with this as root attaches the layout's views as direct children of this container.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_prod_label, this)
    }

    fun setData(bean: ProductIntroBean) {
        // Every label is reset first so tags from a previously bound bean do not stay visible when
        // the same view is reused.
        val childCount = this.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                getChildAt(i).visibility = View.INVISIBLE
            }
        }

        //下一个要显示的标签位置
        var tagIndex = 0

        // The string-first comparison means a null prodType counts as unequal and still allows the
        // gift tag instead of throwing.
        if (bean.hasGift == 1 && "资料"!= bean.prodType) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "讲义"
            tagIndex++
        }
        //如果是预售
        if ("预售" == bean.status) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "预售"
            tagIndex++
        }
        // Example: hasGift=0, status not presale, isHbfq=1, isFaceProd=0, isOneToOne=1 gives child
        // 0 "分期", child 1 "1对1", and the rest stay invisible.
        if (bean.isHbfq == 1) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "分期"
            tagIndex++
        }
        if (bean.isFaceProd == 1) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "面授"
            tagIndex++
        }
        // tagIndex is not advanced here because no tag follows this one.
        if (bean.isOneToOne == 1) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "1对1"
        }


    }

    /**
     * Same slot-packing scheme as the other overload, but the gift text is "赠品" and there is no
     * presale check, so at most four slots are used.
     */
    fun setData(bean: OrderProductBean) {
        val childCount = this.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                getChildAt(i).visibility = View.INVISIBLE
            }
        }

        //下一个要显示的标签位置
        var tagIndex = 0

        if (bean.hasGift == 1 &&"资料" != bean.prodType) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "赠品"
            tagIndex++
        }
        if (bean.isHbfq == 1) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "分期"
            tagIndex++
        }
        if (bean.isFaceProd == 1) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "面授"
            tagIndex++
        }
        if (bean.isOneToOne == 1) {
            getChildAt(tagIndex).visibility = View.VISIBLE
            (getChildAt(tagIndex) as TextView).text = "1对1"
        }

    }

}
