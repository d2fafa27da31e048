/*
 * Edits one profile field chosen by the "arg" extra and returns the new text to the caller.
 * initData uses the key to set the title, hint and input type and fills in the current value from
 * "arg1". The title bar's right button saves. It checks the format of email and QQ and the length
 * of nickname and real name. It then returns the key and the text as the result.
 */
package com.dallalor.zenratia.ui.me.edit

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_user_input.*

class InputInfoActivity : AppBaseActivity() {

    override fun getLayoutResId()=R.layout.activity_user_input

    // key chooses both the screen setup and the checks in saveInfo; value is only the starting
    // text.
    var key: String?= null
    var value: String? = null

    override fun initData() {
        super.initData()
        key = intent.getStringExtra("arg")
        value = intent.getStringExtra("arg1")

        // An unknown key keeps the layout defaults, skips every check and is still returned with
        // the text.
        when(key) {

            "nick" -> {
                titlebar.setTitle("设置用户昵称")
                et_input.hint = "请填写昵称"
                tv_tips.text = "建议不使用特殊字符，以免不同设备显示有问题!"
                tv_tips.visibility = View.VISIBLE
                et_input.inputType = InputType.TYPE_CLASS_TEXT
            }

            "real_name" -> {
                titlebar.setTitle("设置真实姓名")
                et_input.hint = "请填写真实姓名"
                et_input.inputType = InputType.TYPE_CLASS_TEXT
            }

            "desc" -> {
                titlebar.setTitle("设置个人简介")
                et_input.hint = "请填写个人简介"
                // Multi-line input shown three lines tall, for the longer personal description.
                et_input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                et_input.setLines(3)
            }

            "qq" -> {
                titlebar.setTitle("设置用户QQ")
                et_input.hint = "请填写QQ"
                et_input.inputType = InputType.TYPE_CLASS_NUMBER
            }

            "email" -> {
                titlebar.setTitle("设置电子邮箱")
                et_input.hint = "请填写邮箱"
                et_input.inputType = InputType.TYPE_CLASS_TEXT
            }
        }
        // The current value is filled in after the input type is set for the key.
        et_input.setText(value)
    }

    override fun bindEvent() {
        super.bindEvent()
        val tvRight = titlebar.tv_right
        tvRight.text = "确定"
        tvRight.visibility = View.VISIBLE
        // The right title button is the only way to save. Back leaves without setting a result.
        tvRight.setOnClickListener { saveInfo() }
    }

    private fun saveInfo() {
        // The text is not trimmed, so spaces count toward the checks and are returned as typed.
        val content = et_input.text.toString()
        if("email" == key){
            if (!StringUtil.isEmail(content)) {
                ToastUtil.showToastShort("邮箱格式错误")
                return
            }
        }else if("qq" == key){
            if (!StringUtil.isQQ(content)) {
                ToastUtil.showToastShort("QQ输入有误")
                return
            }
        }
        // Counts String characters: 10 passes and 11 is rejected with a message for that field.
        if(("nick" == key || "real_name" == key) && content.length > 10){
            ToastUtil.showToastShort(
                when (this.key) {
                    "nick" -> "昵称最长10个字"
                    "real_name" -> "姓名最长10个字"
                    else -> ""
                })
            return
        }

        val intent = Intent()
        // The key goes back under "arg" so the caller can tell which field changed. The new text
        // goes under "arg1".
        intent.putExtra("arg",key)
        intent.putExtra("arg1",content)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    companion object{
        fun start(context: Activity, key: String?, value: String?) {
            val intent = Intent(context, InputInfoActivity::class.java)
            intent.putExtra("arg",key)
            intent.putExtra("arg1",value)
            // Request code 4 identifies this result in the calling activity's onActivityResult.
            context.startActivityForResult(intent,4)
        }
    }
}
