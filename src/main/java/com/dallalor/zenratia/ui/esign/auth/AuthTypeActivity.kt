/*
 * Presents a screen for choosing between two identity-verification methods, each shown as a
 * selectable panel with a description and a submit button below. initData styles both descriptions
 * and resets the selection through updateView(0). Clicks on the panels route to updateView with 1
 * or 2. That one method keeps mType and the panels, check icons and button label in step. On
 * submit, a toast appears if mType is still below 1.
 */
package com.dallalor.zenratia.ui.esign.auth

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity

/**
 * 选择验证方式
 */
class AuthTypeActivity : AppBaseActivity() {

    // 验证方式,0未选择，1三要素，2两要素
    var mType = -1

    /**
     * Must run after the layout from getLayoutResId is set, since every step here looks views up
     * by id.
     */
    override fun initData() {
        super.initData()

        val string1 = SpannableString("我们将通过您的姓名、身份证号、手机号码进行验证")
        // Colours characters 7 to 18, the span end of 19 being exclusive. Counting from 我 at 0, 姓
        // sits at index 7 and 码 at index 18, so the colour covers 姓名、身份证号、手机号码.
        string1.setSpan(ForegroundColorSpan(HlsApp.mainColor),7,19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_text1).text = string1

        val string2 = SpannableString("我们将通过您的姓名、身份证号、面部识别进行验证")
        // The same range works here because 面部识别 has the same length as 手机号码 and holds the same
        // position.
        string2.setSpan(ForegroundColorSpan(HlsApp.mainColor),7,19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_text2).text = string2

        // mType starts at -1, so this first call passes the equality guard and applies the
        // unselected state.
        updateView(0)
    }

    override fun bindEvent() {
        super.bindEvent()

        findViewById<ConstraintLayout>(R.id.cl_sign_1).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_sign_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_auth_type
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id){
            R.id.cl_sign_1 -> updateView(1)
            R.id.cl_sign_2 -> updateView(2)
            R.id.tv_submit -> {
                if (mType < 1) {
                    ToastUtil.showToastShort("请选择验证方式")
                    return
                }
            }
        }
    }

    private fun updateView(type: Int){
        // Clicking the already selected panel does nothing, so the views are not reassigned.
        if(mType == type) return
        mType = type
        // Any value other than 0, 1 or 2 updates mType but leaves the views unchanged.
        when (mType){
            0 -> {
                findViewById<ConstraintLayout>(R.id.cl_sign_1).isSelected = false
                findViewById<ConstraintLayout>(R.id.cl_sign_2).isSelected = false
                findViewById<ImageView>(R.id.iv_check_1).isSelected = false
                findViewById<ImageView>(R.id.iv_check_2).isSelected = false

                findViewById<TextView>(R.id.tv_submit).isEnabled = false
                findViewById<TextView>(R.id.tv_submit).text = "下一步"
            }
            1 -> {
                findViewById<ConstraintLayout>(R.id.cl_sign_1).isSelected = true
                findViewById<ConstraintLayout>(R.id.cl_sign_2).isSelected = false
                findViewById<ImageView>(R.id.iv_check_1).isSelected = true
                findViewById<ImageView>(R.id.iv_check_2).isSelected = false

                findViewById<TextView>(R.id.tv_submit).isEnabled = true
                findViewById<TextView>(R.id.tv_submit).text = "下一步（三要素）"
            }
            2 -> {
                findViewById<ConstraintLayout>(R.id.cl_sign_1).isSelected = false
                findViewById<ConstraintLayout>(R.id.cl_sign_2).isSelected = true
                findViewById<ImageView>(R.id.iv_check_1).isSelected = false
                findViewById<ImageView>(R.id.iv_check_2).isSelected = true

                findViewById<TextView>(R.id.tv_submit).isEnabled = true
                findViewById<TextView>(R.id.tv_submit).text = "下一步（两要素）"
            }
        }
    }
}
