/*
 * Runs the exercise home tab: a row of entry cards (daily, random, chapter, type, mistakes) and
 * the daily streak label. refreshData first draws the cards from the ID list cached per area in
 * ExerciseSPUtil, then asks EBankViewModel for the current types. The returned list is cached
 * again and passed to fillExerciseEntry, which shows cards by ID. The daily card triggers a streak
 * request through ExerciseViewModel, and its result updates consecutiveDays and the styled label.
 * EventBus events for location, exam choice and login trigger a refresh or a new streak request.
 */
package com.dallalor.zenratia.ui.main

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.exercise.chapter.ExerciseChapterListActivity
import com.dallalor.zenratia.ui.exercise.course.CourseListActivity
import com.dallalor.zenratia.ui.exercise.daily.DailyExerciseActivity
import com.dallalor.zenratia.ui.exercise.mistake.ExerciseMistakeIndexActivity
import com.dallalor.zenratia.ui.exercise.type.ExerciseTypeListActivity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ExerciseViewModel

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExerciseEntryFragment : AppBaseFragment() {

    private val exerciseViewModel by lazy { ViewModelProvider(this).get(ExerciseViewModel::class.java) }
    private val eBankViewModel by lazy { ViewModelProvider(this).get(EBankViewModel::class.java) }
    /**
     * refreshData sets this flag, and the first streak request clears it. One refresh therefore
     * asks for the streak at most once, even though fillExerciseEntry can run for both the cached
     * list and the fetched list.
     */
    var isLoadDays = false
    /**
     * Holds "--" while loading, the server value once known, or "0" when the server returns null
     * or an empty string.
     */
    var consecutiveDays = "--"

    override fun getLayoutResId(): Int {
        return R.layout.fragment_exercise_entry
    }


    override fun initData() {
        super.initData()
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        requireView().apply {
            findViewById<ConstraintLayout>(R.id.view_exercise_daily).setOnClickListener(this@ExerciseEntryFragment)
            findViewById<ConstraintLayout>(R.id.view_exercise_random).setOnClickListener(this@ExerciseEntryFragment)
            findViewById<ConstraintLayout>(R.id.view_exercise_chapter).setOnClickListener(this@ExerciseEntryFragment)
            findViewById<ConstraintLayout>(R.id.view_exercise_type).setOnClickListener(this@ExerciseEntryFragment)
            findViewById<ConstraintLayout>(R.id.view_exercise_error).setOnClickListener(this@ExerciseEntryFragment)
        }

        exerciseViewModel.errorLiveData.observe(this) {

        }
        exerciseViewModel.exerciseDailyDaysLiveData.observe(this) {
            consecutiveDays = if (it != null && it.isNotEmpty()) {
                it
            } else {
                "0"
            }
            updateExerciseDaily()
        }

        eBankViewModel.errorLiveData.observe(this) {
            if ("getEBankType" == it.type) {

            }
        }
        eBankViewModel.eBankTypeListLiveData.observe(this) {
            // Builds a comma-joined ID string for the cache: IDs 6, 3 and 4 give "6,3,4" once the
            // trailing comma is removed. A null or empty list stores an empty string, which
            // localExerciseEntity later treats as having no entries.
            val idList = mutableListOf<String>()
            val idSb = StringBuilder()
            if (it != null) {
                for (pointBeanX in it) {
                    idSb.append(pointBeanX.ID).append(",")
                    idList.add(pointBeanX.ID)
                }
            }
            if(idSb.isNotEmpty()){
                idSb.deleteCharAt(idSb.length - 1)
            }
            // The key includes areaID, so each area keeps its own entry list.
            ExerciseSPUtil.saveString("ebank_exercise_entry" + HlsApp.areaID, idSb.toString())
            fillExerciseEntry(idList)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // These checks run after the base handler and before the view ID is matched. Every card
        // click therefore needs a network connection, and without a login the WeChat login screen
        // opens instead.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast();
            return
        }

        if (!loginState) {
            LoginByWechatActivity.start(requireActivity())
            return
        }

        when (v?.id) {
            R.id.view_exercise_daily -> {
                startActivity(Intent(context, DailyExerciseActivity::class.java))
            }

            R.id.view_exercise_random -> {
                startActivity(Intent(context, CourseListActivity::class.java))
            }

            R.id.view_exercise_chapter -> {
                startActivity(Intent(context, ExerciseChapterListActivity::class.java))
            }

            R.id.view_exercise_type -> {
                startActivity(Intent(context, ExerciseTypeListActivity::class.java))
            }

            R.id.view_exercise_error -> {
                startActivity(Intent(context, ExerciseMistakeIndexActivity::class.java))
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        isLoadDays = true
        consecutiveDays = "--"
        // The cached list is drawn only while the container is not visible. Once the container is
        // visible, the cards stay as they are until the fetched list arrives.
        if (requireView().findViewById<HorizontalScrollView>(R.id.view_exercise_container).visibility != View.VISIBLE) {
            localExerciseEntity()
            updateExerciseDaily()
        }
        eBankViewModel.getEBankType(HlsApp.areaID)
    }

    private fun updateExerciseDaily() {
        // Example: with "12" the text is "您已连续做题12天". Start 6 skips the six-character prefix and
        // end leaves out the last character, so only "12" gets the main colour and the 16-size
        // text.
        val text = "您已连续做题${consecutiveDays}天"
        val ssb = SpannableString(text).apply {
            val start = 6
            val end = length - 1
            setSpan(ForegroundColorSpan(HlsApp.mainColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val textSize = resources.getDimensionPixelSize(R.dimen.textsize_16)
            setSpan(AbsoluteSizeSpan(textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(R.id.tv_exercise_daily_desc).text = ssb
    }

    private fun localExerciseEntity() {
        val it = ExerciseSPUtil.getString("ebank_exercise_entry" + HlsApp.areaID)
        if (!it.isNullOrEmpty()) {
            val idArr = it.split(",")
            fillExerciseEntry(idArr)
        } else {
            requireView().findViewById<HorizontalScrollView>(R.id.view_exercise_container).visibility = View.GONE
        }
    }

    /**
     * Only the IDs "6", "3", "4" and "5" map to cards. Any other ID is skipped by continue and
     * does not set flag, so a list with none of these IDs hides the whole container. This method
     * only ever makes cards visible, never hides them, so a card shown for an earlier list stays
     * shown.
     */
    private fun fillExerciseEntry(idList: List<String>?) {
        var flag = false
        if (idList != null) {
            for (id in idList) {
                when (id) {
                    "6" -> {
                        requireView().findViewById<ConstraintLayout>(R.id.view_exercise_daily).visibility = View.VISIBLE
                        if (loginState && isLoadDays) {
                            isLoadDays = false
                            exerciseViewModel.getExerciseDailyDays(HlsApp.areaID)
                        }
                    }
                    "3" -> {
                        requireView().findViewById<ConstraintLayout>(R.id.view_exercise_random).visibility = View.VISIBLE
                    }
                    "4" -> {
                        requireView().findViewById<ConstraintLayout>(R.id.view_exercise_chapter).visibility = View.VISIBLE
                    }
                    "5" -> {
                        requireView().findViewById<ConstraintLayout>(R.id.view_exercise_type).visibility = View.VISIBLE
                    }
                    else -> {
                        continue
                    }
                }
                flag = true
            }
        }
        if (flag) {
            requireView().findViewById<HorizontalScrollView>(R.id.view_exercise_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<HorizontalScrollView>(R.id.view_exercise_container).visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // location and exam_select rerun the full refresh. login_success requests the streak
        // directly, while exercise_daily_change requests it only if the user is still logged in.
        when (event.key) {
            "location", "exam_select" -> {
                refreshData()
            }
            "login_success" -> {
                exerciseViewModel.getExerciseDailyDays(HlsApp.areaID)
            }
            "exercise_daily_change" -> {
                if (!loginState) return
                exerciseViewModel.getExerciseDailyDays(HlsApp.areaID)
            }
        }
    }
}
