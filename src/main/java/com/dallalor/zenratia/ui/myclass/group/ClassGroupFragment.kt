/*
 * Hosts four tabbed child pages in a ViewPager, with a header that switches between a class picker
 * and a subject picker depending on the current page. initData waits one second, then asks the
 * shared ClassWorkViewModel for subjects and calls refreshData. refreshData either requests the
 * class list or re-posts the list cached in NetDataManager. The LiveData observers registered in
 * bindEvent pick the current class, restoring the choice saved under "select_class", and call
 * fillClassData. That method hands the class to the child fragments and builds the picker rows.
 * The subject observer and fillSubjectData do the same for subjects, passing the chosen subject ID
 * to HomeWorkListGroupFragment.
 */
package com.dallalor.zenratia.ui.myclass.group

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.PagerSlidingCenterTabStrip
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.ui.homework.list.HomeWorkListGroupFragment
import com.dallalor.zenratia.ui.myclass.file.ClassFileFragment
import com.dallalor.zenratia.ui.myclass.follow.FollowMsgListFragment
import com.dallalor.zenratia.ui.myclass.info.ClassDetailInfoFragment
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel

class ClassGroupFragment : AppBaseFragment() {
    /**
     * The ViewModel is scoped to the host activity, so other fragments of that activity share it;
     * the cast fails unless the host is a BaseActivity.
     */
    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(activity as BaseActivity).get(ClassWorkViewModel::class.java)
    }
    /**
     * Set while a class-list request is in flight, so refreshData returns early. Both the success
     * observer and the error observer clear it.
     */
    var reqClassListIng = false
    /**
     * Last list delivered by classDetailInfoListLiveData; it stays null until the first emission.
     */
    var classInfoList: ArrayList<ClassDetailInfo>? = null
    var classInfo: ClassDetailInfo? = null
    /**
     * Index order matters: onPageSelected, processOtherTitle and the subject-list observer all
     * treat position 0 as homework, 1 as files, 2 as tracking and 3 as info.
     */
    val fragmentList = ArrayList<Fragment>()
    override fun getLayoutResId(): Int {
        return R.layout.fragment_class_group
    }

    override fun initView() {
        super.initView()
        if (AppUtil.isFitPadUI()) {
            // On pad layouts the class title is capped at the screen width minus 150dp, so a long
            // class name cannot crowd the rest of the header.
            requireView().findViewById<TextView>(R.id.tv_title_class)
                    .maxWidth = HlsApp.instance.screenWidth - UIUtil.dp2px(activity as Context, 150f)
        }
        // The titles must stay in the same order as the fragments added below, because the adapter
        // pairs them by index.
        val list = ArrayList<String>()
        list.add("我的作业")
        list.add("班级文件")
        list.add("学习跟踪")
        list.add("班级信息")
        fragmentList.add(HomeWorkListGroupFragment())
        fragmentList.add(ClassFileFragment())
        fragmentList.add(FollowMsgListFragment())
        fragmentList.add(ClassDetailInfoFragment())

        val adapter = CommonFragmentPagerAdapter(fragmentList, childFragmentManager)
        adapter.setPageTitles(list)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        // Content width is the screen width minus both horizontal margins. For example, 1080 px
        // minus 2 × 48 px is 984, giving a tab-strip scroll offset of 984 × 2 / 5 = 393 after
        // integer division.
        val itemWidth = (resources.displayMetrics.widthPixels
                - resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2)
        requireView().findViewById<PagerSlidingCenterTabStrip>(R.id.psts).scrollOffset = itemWidth * 2 / 5
        requireView().findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setViewPager(requireView().findViewById(R.id.view_pager))
        // A limit of size − 1, which is 3 here, keeps all four pages alive, so fillClassData and
        // the subject picker can reach the child fragments at any time.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = (fragmentList.size - 1)
    }

    override fun initData() {
        super.initData()
        // The first load runs 1000 ms later. The guard skips it if the fragment has been detached
        // or its view destroyed by then. If mHandler is null, nothing is requested.
        HlsApp.instance.mHandler?.postDelayed(Runnable {
            if (!isAdded || view == null) {
                return@Runnable
            }
            classWorkViewModel.getHomeworkSubject()
            refreshData()
        }, 1000)

    }

    override fun bindEvent() {
        super.bindEvent()
        requireView().findViewById<TextView>(R.id.tv_title_class).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_class_select_flag).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_class_select).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_load_class_list).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_other_select_flag).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_title_other).setOnClickListener(this)

        requireView().findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Class file and class info pages show the class title, the others show the subject title
                when (position) {
                    1, 3 -> {
                        requireView().findViewById<RelativeLayout>(R.id.rl_class_title).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_other_title).visibility = View.GONE
                    }
                    else -> {
                        // The title text and arrow are set before the subject header becomes
                        // visible, so it never shows stale text.
                        processOtherTitle(position)
                        requireView().findViewById<RelativeLayout>(R.id.rl_class_title).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_other_title).visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // Only failures of type "getClassDetailInfoList" are handled. The retry icon reappears
        // only if no class list is held yet.
        classWorkViewModel.errorLiveData.observe(this, Observer<LiveDataErrorBean> { liveDataErrorBean ->
            if ("getClassDetailInfoList" == liveDataErrorBean.type) {
                reqClassListIng = false
                requireView().findViewById<ProgressBar>(R.id.pb_loading_class_list).visibility = View.GONE
                if (null != classInfoList && classInfoList!!.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.iv_load_class_list).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_load_class_list).visibility = View.VISIBLE
                }
            }
        })
        classWorkViewModel.classDetailInfoListLiveData.observe(this, Observer {
            reqClassListIng = false
            requireView().findViewById<ProgressBar>(R.id.pb_loading_class_list).visibility = View.GONE
            // Restores the class the user picked earlier, saved by the row click handler in
            // fillClassData.
            val classID = SharePreferencesUtil.getString("select_class")
            classInfoList = it
            if (!it.isNullOrEmpty()) {
                if (classID.isNotEmpty()) {
                    var findSelectClass: ClassDetailInfo? = null
                    // Every element is checked, so if two classes share an ID, the last one wins.
                    classInfoList?.forEach {
                        if (it.classID == classID) {
                            findSelectClass = it
                        }
                    }

                    // The saved class is no longer in the list, so the stale key is removed and
                    // the first class is used instead.
                    if (findSelectClass == null) {
                        SharePreferencesUtil.removeKey("select_class")
                        findSelectClass = classInfoList?.get(0)
                    }
                    classInfo = findSelectClass
                } else {
                    classInfo = classInfoList?.get(0)
                }
            }

            // For an empty or null list, classInfo keeps its previous value. If that is null, only
            // the retry icon is shown.
            if (classInfo != null) {
                fillClassData()
                requireView().findViewById<ImageView>(R.id.iv_load_class_list).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_load_class_list).visibility = View.VISIBLE
            }

        })
        classWorkViewModel.homeworkSubjectListLiveData.observe(this, Observer {
            it.apply {
                if (!this.isNullOrEmpty()) {
                    // subjectSize counts only the server's subjects, not the synthetic "all"
                    // entry, so 1 means one real subject and 0 means nothing loaded.
                    subjectSize = this.size
                    // With a single subject, its name becomes the title and no picker rows are
                    // built; processOtherTitle then hides the arrow.
                    if (this.size == 1) {
                        subjectName = this[0].name
                    } else {
                        // The list is reused if it exists and created otherwise. Each new emission
                        // rebuilds it from scratch.
                        subjectList?.clear()
                        if (subjectList == null) {
                            subjectList = ArrayList()
                        }
                        // A synthetic entry with ID "0" is placed first and selected by default
                        // every time subjects arrive.
                        val itemAll = DataEntity()
                        itemAll.ID = "0"
                        itemAll.name = "全部科目"
                        subjectList?.add(itemAll)
                        subjectList?.addAll(this)
                        mSubjectData = itemAll
                        fillSubjectData()
                    }
                    // The header title is refreshed only when the current page shows the subject
                    // header (positions 0 and 2).
                    val position = requireView().findViewById<ViewPager>(R.id.view_pager).currentItem
                    if (position == 0 || position == 2) {
                        processOtherTitle(position)
                    }
                }

            }
        })

    }

    /**
     * Page 2 shows a fixed tracking title with no arrow. Other pages show subjectName, with the
     * arrow hidden only when exactly one subject exists; at 0, tapping the arrow starts a fetch.
     */
    private fun processOtherTitle(position: Int) {
        if (position == 2) {
            requireView().findViewById<TextView>(R.id.tv_title_other).text = "学习跟踪"
            requireView().findViewById<ImageView>(R.id.iv_other_select_flag).visibility = View.GONE
        } else {
            if (subjectSize == 1) {
                requireView().findViewById<ImageView>(R.id.iv_other_select_flag).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_other_select_flag).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_title_other).text = subjectName

        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_class_select_flag, R.id.tv_title_class -> {
                // ll_class_select is one overlay shared by both pickers, so tapping either title
                // while it is open just closes it.
                if (requireView().findViewById<LinearLayout>(R.id.ll_class_select).visibility == View.VISIBLE) {
                    hideSelectView()
                } else {
                    // When classes are loaded, the picker opens only if there are at least two.
                    // With no data, the tap retries loading instead.
                    if (classInfo != null && !classInfoList.isNullOrEmpty()) {
                        if (classInfoList!!.size != 1) {
                            requireView().findViewById<LinearLayout>(R.id.ll_class_select).visibility = View.VISIBLE
                            requireView().findViewById<ScrollView>(R.id.sv_class_container).visibility = View.VISIBLE
                            requireView().findViewById<ScrollView>(R.id.sv_subject_container).visibility = View.GONE
                            // More than five rows: the scroll height is fixed to five rows of 43dp
                            // plus the d_20dp dimension. At density 2 that is 86 × 5 + 40 = 470
                            // px. The height < 0 check (MATCH_PARENT or WRAP_CONTENT) makes this
                            // run only once.
                            if (classInfoList!!.size > 5) {
                                val lp = requireView().findViewById<ScrollView>(R.id.sv_class_container).layoutParams
                                if (lp.height < 0) {
                                    lp.height = UIUtil.dp2px(activity as Context, 43f) * 5 + resources.getDimensionPixelSize(R.dimen.d_20dp)
                                    requireView().findViewById<ScrollView>(R.id.sv_class_container).requestLayout()
                                }
                            }
                            requireView().findViewById<ImageView>(R.id.iv_class_select_flag).setImageResource(R.drawable.icon_triangle_up_gray)
                        }
                    } else {
                        if (NetworkUtil.isNetworkAvailable()) {
                            refreshData()
                        } else {
                            ToastUtil.showNetUnAvailableToast()
                        }
                    }

                }
            }
            R.id.ll_class_select -> {
                hideSelectView()
            }
            R.id.iv_other_select_flag, R.id.tv_title_other -> {
                // The tracking page has no subject picker.
                if (requireView().findViewById<ViewPager>(R.id.view_pager).currentItem == 2) {
                    return
                }
                if (subjectSize == 1) {
                    return
                }
                // No subjects yet: request them again instead of opening an empty picker.
                if (subjectSize == 0) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        classWorkViewModel.getHomeworkSubject()
                        ToastUtil.showToastShort("正在获取科目，请稍后...")
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                    return
                }
                if (requireView().findViewById<LinearLayout>(R.id.ll_class_select).visibility == View.VISIBLE) {
                    hideSelectView()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_class_select).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.sv_class_container).visibility = View.GONE
                    requireView().findViewById<ScrollView>(R.id.sv_subject_container).visibility = View.VISIBLE
                    if (subjectSize > 5) {
                        val lp = requireView().findViewById<ScrollView>(R.id.sv_subject_container).layoutParams
                        if (lp.height < 0) {
                            lp.height = UIUtil.dp2px(activity as Context, 43f) * 5 + resources.getDimensionPixelSize(R.dimen.d_20dp)
                            requireView().findViewById<ScrollView>(R.id.sv_subject_container).requestLayout()
                        }
                    }
                    requireView().findViewById<ImageView>(R.id.iv_other_select_flag).setImageResource(R.drawable.icon_triangle_up_gray)
                }
            }
            // Retry icon, shown by the observers when the class list is missing or failed to load.
            R.id.iv_load_class_list -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    refreshData()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    /**
     * Pushes classInfo to the file, info and tracking pages, then rebuilds the picker rows when
     * more than one class exists. It does nothing while classInfoList is null or empty.
     */
    fun fillClassData() {
        if (!classInfoList.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_title_class).text = classInfo?.className
            fragmentList.forEach { it ->
                if (it is ClassFileFragment) {
                    it.setClassInfoData(classInfo)
                } else if (it is ClassDetailInfoFragment) {
                    it.setClassInfoData(classInfo)
                } else if (it is FollowMsgListFragment) {
                    it.classID = classInfo?.classID ?: ""
                    // The tracking page is told to reload only when its view already exists.
                    if (it.view != null) it.refreshData()
                }
            }
            if (classInfoList!!.size > 1) {
                requireView().findViewById<LinearLayout>(R.id.ll_class_container).removeAllViews()

                // Check flags are reset on every class before the current one is marked, so
                // exactly that object is highlighted even after switching.
                classInfoList?.forEach {
                    it.check = false
                }
                classInfo?.check = true
                classInfoList?.forEach {
                    val itemView = ClassGroupSelectView(activity as Context)
                    itemView.setData(it)
                    requireView().findViewById<LinearLayout>(R.id.ll_class_container).addView(itemView)
                    // Switching classes needs network; it saves the choice under "select_class"
                    // and calls fillClassData again, which rebuilds these rows. The picker closes
                    // either way.
                    itemView.setOnClickListener {
                        if (classInfo != itemView.mInfo) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                classInfo = itemView.mInfo
                                SharePreferencesUtil.saveString("select_class", classInfo?.classID)
                                fillClassData()
                            } else {
                                ToastUtil.showNetUnAvailableToast()
                            }
                        }

                        hideSelectView()
                    }
                }
                requireView().findViewById<ImageView>(R.id.iv_class_select_flag).visibility = View.VISIBLE

            } else {
                requireView().findViewById<ImageView>(R.id.iv_class_select_flag).visibility = View.GONE
            }
        }

    }


    /**
     * Rebuilds the subject rows from subjectList, marking mSubjectData as selected. It does
     * nothing while the list is null or empty.
     */
    fun fillSubjectData() {
        if (!subjectList.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_subject_container).removeAllViews()

            subjectList?.forEach {
                it.isSelected = false
            }
            mSubjectData?.isSelected = true
            subjectList?.forEach {
                val itemView = HomeworkSubjectSelectView(activity as Context)
                itemView.setData(it)
                requireView().findViewById<LinearLayout>(R.id.ll_subject_container).addView(itemView)
                itemView.setOnClickListener {
                    if (mSubjectData != itemView.mInfo) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            // Picking a subject updates the name, ID and title, and hands the ID
                            // to the homework page. It then rebuilds the rows so the selection
                            // mark moves.
                            mSubjectData = itemView.mInfo
                            subjectName = mSubjectData!!.name
                            subjectID = mSubjectData!!.ID
                            // Position 0 is passed so the title is set in its homework form, with
                            // the subject name and arrow.
                            processOtherTitle(0)
                            fragmentList.forEach { it1 ->
                                if (it1 is HomeWorkListGroupFragment) {
                                    it1.setSubjectID(subjectID)
                                }
                            }
                            fillSubjectData()
                        } else {
                            ToastUtil.showNetUnAvailableToast()
                        }

                    }
                    hideSelectView()
                }
            }


        }

    }


    /**
     * Closes the shared overlay and resets both header arrows to the down icon, whichever picker
     * was open.
     */
    private fun hideSelectView() {
        requireView().findViewById<LinearLayout>(R.id.ll_class_select).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_class_select_flag).setImageResource(R.drawable.icon_triangle_down_blue)
        requireView().findViewById<ImageView>(R.id.iv_other_select_flag).setImageResource(R.drawable.icon_triangle_down_blue)

    }

    override fun refreshData() {
        super.refreshData()
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // A list already cached in NetDataManager is reused without a request. Otherwise
        // reqClassListIng blocks a second concurrent request.
        if (NetDataManager.classInfoList.isNullOrEmpty()) {
            LogUtil.writeDebug("获取班级")
            if (reqClassListIng) {
                return
            }
            reqClassListIng = true
            requireView().findViewById<ProgressBar>(R.id.pb_loading_class_list).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_load_class_list).visibility = View.GONE
            classWorkViewModel.getClassDetailInfoList()
        } else {
            LogUtil.writeDebug("直接用本地的班级")
            // The cached list is fed back through the same LiveData after 100 ms, so the success
            // observer handles cached and fresh data the same way.
            HlsApp.instance.mHandler?.postDelayed({
                classWorkViewModel.classDetailInfoListLiveData.value = NetDataManager.classInfoList
            }, 100)
        }
    }

    /**
     * Subject state filled by the subject observer and the picker. subjectSize 0 means subjects
     * have not arrived.
     */
    var subjectSize = 0
    var subjectName = "全部科目"
    var subjectList: ArrayList<DataEntity>? = null
    var mSubjectData: DataEntity? = null
    /**
     * Stays null until the user picks a subject from the picker rows.
     */
    var subjectID: String? = null

}
