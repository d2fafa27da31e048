/*
 * Inflates layout_coupon_status into this LinearLayout, which gives it a status label and a number
 * badge. setData fills in their text, and setChecked switches between a highlighted style and a
 * gray style.
 */
package com.dallalor.zenratia.ui.coupon

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.R

class CouponStatusView(var aContext: Context, attrs: AttributeSet? = null) : LinearLayout(aContext, attrs){
    init {
        initView()
    }

    lateinit var tv_coupon_status :TextView
    lateinit var tv_coupon_number :TextView

    /**
     * Null until the first setChecked call, so that call always applies styling even when false is
     * passed.
     */
    var isSelect:Boolean ? = null

    fun initView(){
        LayoutInflater.from(aContext).inflate(R.layout.layout_coupon_status,this)
        tv_coupon_status = findViewById(R.id.tv_coupon_status)
        tv_coupon_number = findViewById(R.id.tv_coupon_number)
    }

    fun setData(statusText:String,number:String){
        tv_coupon_status.setText(statusText)
        tv_coupon_number.setText(number)

    }


    fun setChecked(select:Boolean){
        // Returns early when the state is unchanged, which avoids re-setting colors and
        // backgrounds.
        if(isSelect == select)return
        isSelect = select
        // When selected, the label takes the price color and the number shows white on the rounded
        // price-colored badge. Otherwise both turn gray.
        if(select){
            tv_coupon_status.setTextColor(aContext.resources.getColor(R.color.color_price))
            tv_coupon_number.setTextColor(Color.WHITE)
            tv_coupon_number.setBackgroundResource(R.drawable.shape_price_color_rect_r15_bg)
        }else{
            val color = aContext.resources.getColor(R.color.gray3)
            tv_coupon_number.setTextColor(color)
            tv_coupon_status.setTextColor(color)
            // Resource 0 removes the badge background.
            tv_coupon_number.setBackgroundResource(0)
        }

    }
}
