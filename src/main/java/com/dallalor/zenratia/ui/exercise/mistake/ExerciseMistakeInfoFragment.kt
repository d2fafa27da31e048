/*
 * Shows one subject's practiced and mistake counts as a pager page and offers a link to practise
 * that subject's mistakes. The activity assigns subjectInfo before the fragment is added, and both
 * initData and bindEvent read it, so it must be set before they run.
 */
package com.dallalor.zenratia.ui.exercise.mistake

import android.view.View

import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.entity.ExerciseSubjectInfo
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean

import kotlinx.android.synthetic.main.fragment_exercise_mistake_info.view.*

class ExerciseMistakeInfoFragment : AppBaseFragment() {
    // Reading this before it is assigned throws UninitializedPropertyAccessException.
    lateinit var subjectInfo:ExerciseSubjectInfo

    override fun initData() {
        super.initData()
        requireView().tv_exercise_total_number.text= subjectInfo.exerciseNumber
        requireView().tv_exercise_mistake_number.text=subjectInfo.mistakesNumber
    }

    override fun bindEvent() {
        super.bindEvent()

        // Follows the activity's "其他科目" rule: with no ID or "0", the link is made INVISIBLE,
        // keeping its space, and gets no click listener.
        if(subjectInfo.subjectID.isNullOrEmpty() || subjectInfo.subjectID == "0") {
            requireView().tv_goto.visibility = View.INVISIBLE
        }
        else{
            requireView().tv_goto.visibility = View.VISIBLE
            requireView().tv_goto.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Opens the practice screen in mistake mode, limited to this subject's ID, or shows the
        // no-network toast.
        if (v?.id == R.id.tv_goto) {
            if (NetworkUtil.isNetworkAvailable()) {
                val bean = ExerciseMainParamBean()
                bean.subjectID = subjectInfo.subjectID
                bean.serviceType = ExerciseMainParamBean.serviceTypeMistake
                ExerciseMainActivity.start(this.requireActivity(), bean)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_exercise_mistake_info
    }
}
