/*
 * Shows one exercise image on its own screen. start() puts the image URL into the intent under
 * "arg", and initData reads it back and loads it into photo_view through ImageUtil. A tap on
 * either the image or the surrounding root view closes the screen.
 */
package com.dallalor.zenratia.ui.common

import android.content.Context
import android.content.Intent
import android.view.View

import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_exercise_imgage.*

class ExerciseImageActivity : AppBaseActivity() {
    override fun initData() {
        super.initData()
        // The key must match the one start() writes; without the extra this is null.
        val imgUrl = intent.getStringExtra("arg")
        // The extra arguments are a 50dp value converted to pixels and the app's screen width.
        ImageUtil.loadExerciseImg(
                mThis, photo_view, imgUrl,
                UIUtil.dp2px(mThis, 50f),
                HlsApp.getInstance().screenWidth)
    }

    override fun bindEvent() {
        super.bindEvent()
        ll_root.setOnClickListener(this)
        photo_view.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ll_root, R.id.photo_view -> {
                finish()
            }
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exercise_imgage
    }

    companion object {
        fun start(context: Context, imgUrl: String) {
            val starter = Intent(context, ExerciseImageActivity::class.java)
                .putExtra("arg", imgUrl)
            context.startActivity(starter)
        }
    }
}
