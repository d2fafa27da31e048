/*
 * Runs the home tab: it first shows cached theme and news data, then requests the theme
 * configuration, the news headline and four product lists. Each LiveData observer stores its
 * result in a field and calls the matching fill method, which shows or hides one section. The
 * product sections are paged by HomeItemVPLayout, which asks this fragment for one RecyclerView
 * per page through a delegate. A Handler redraws the flash-sale pages once a second while the home
 * tab is current, and the lifecycle callbacks start and stop it. EventBus area-change events clear
 * both shared and local data and then reload everything.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.home

import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.transformer.TransitionEffect

import com.zenratia.A6072114656807.R as AppR
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImageUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.WeightRelativeLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.NewsBean
import com.dallalor.zenratia.bean.ThemeInfoBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.ui.coupon.getcenter.CouponGetCenterActivity
import com.dallalor.zenratia.ui.exercise.chapter.ExerciseChapterListActivity
import com.dallalor.zenratia.ui.exercise.course.CourseListActivity
import com.dallalor.zenratia.ui.exercise.daily.DailyExerciseActivity
import com.dallalor.zenratia.ui.exercise.mistake.ExerciseMistakeIndexActivity
import com.dallalor.zenratia.ui.exercise.type.ExerciseTypeListActivity
import com.dallalor.zenratia.ui.home.activity.ActivityProdListActivity
import com.dallalor.zenratia.ui.live.LiveParamInfo
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.main.ExerciseEntryFragment
import com.dallalor.zenratia.ui.main.HomeAreaSelectActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.news.NewsDetailActivity
import com.dallalor.zenratia.ui.news.NewsGroupListActivity
import com.dallalor.zenratia.ui.product.ExperienceProductListActivity
import com.dallalor.zenratia.ui.product.FilterProdListActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.ui.product.search.SearchProdActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.NewsViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.widget.HomeItemVPLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.net.URLEncoder

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class HomeFragment : AppBaseFragment() {

    /**
     * Scoped to the host activity, so this instance lasts as long as the activity and is the same
     * one any other component gets from that activity. The cast throws if the host is not a
     * BaseActivity. Because it is lazy, the first access must come after the fragment is attached.
     */
    private val productsViewModel by lazy {
        ViewModelProvider(activity as BaseActivity)[ProductsViewModel::class.java]
    }
    /**
     * Scoped to this fragment, so news state is dropped together with the fragment.
     */
    private val newsViewModel by lazy {
        ViewModelProvider(this)[NewsViewModel::class.java]
    }
    /**
     * The latest page results for each product section. Null means the section has not loaded yet
     * or was cleared by an area change. The fill methods read these fields, so they can be redrawn
     * at any time without a new request.
     */
    var prodFree: PageDataEntity<ProdIntroEntity>? = null
    var prodRecommend : PageDataEntity<ProdIntroEntity>? = null
    var prodFlashSale : PageDataEntity<ProdIntroEntity>? = null
    var prodGroupbuy : PageDataEntity<ProdIntroEntity>? = null
    /**
     * The live-course products. They are merged ahead of the experience products in the free
     * section.
     */
    var liveProds: ArrayList<ProdIntroEntity>? = null
    /**
     * Can hold a bean with only a cached title and no id. In that case, clicking the news row
     * opens the news list rather than a detail page.
     */
    var newsBean: NewsBean? = null
    /**
     * Read from the "AREAID" preference, with "0" as the default. It is passed to every product
     * and theme request and is compared in onEvent to detect an area change.
     */
    var areaID = ""
    /**
     * The list behind the free-section adapter, rebuilt by fillFreeData. clickFreeItem indexes
     * into it, so positions must match what the adapter shows.
     */
    val freeProds = ArrayList<ProdIntroEntity>()
    var mExerciseEntryFragment: ExerciseEntryFragment? = null
    /**
     * The last top-background URL that was applied. setTopPicBg returns early when it is asked for
     * the same URL again, so the image is not reloaded.
     */
    var mTopBg: String? = null
    /**
     * Assigned in initData. refreshData and the "theme_info" event both use it, so they must not
     * run before initData.
     */
    private lateinit var loadPageHolder: LoadPageHolder
    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        super.initView()
        /**
         * 免费专区
         */
        requireView().findViewById<RecyclerView>(R.id.recycler_view_free).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Embeds the exercise entry fragment synchronously with commitNowAllowingStateLoss. This
        // means it is attached before the pull-to-refresh handler calls its refreshData, and the
        // commit does not throw if the state was already saved.
        mExerciseEntryFragment = ExerciseEntryFragment()
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_home_exercise_container, mExerciseEntryFragment!!, "HomeExerciseEntry")
            commitNowAllowingStateLoss()
        }
        /**
         * 自适应平板
         */
        if (AppUtil.isFitPadUI()) {
            // On tablet layouts the banner row takes the full screen width. The banner itself gets
            // three fifths of what remains after two vertical margins and a 5dp gap. For example,
            // with width 1200, margin 30 and gap 10: 1200 - 60 - 10 = 1130, and 1130 / 5 * 3 = 678
            // px.
            val screenWidth = HlsApp.instance.screenWidth
            requireView().findViewById<RelativeLayout>(R.id.home_banner).layoutParams.width = screenWidth
            val parentWidth = screenWidth -
                    resources.getDimensionPixelSize(R.dimen.activity_vertical_margin) * 2 -
                    resources.getDimensionPixelSize(R.dimen.d_5dp)

            requireView().findViewById<WeightRelativeLayout>(R.id.rl_banner).layoutParams.width =
                (parentWidth.toDouble() / 5 * 3).toInt()
            requireView().findViewById<TextView>(R.id.tv_get_doc_desc).textSize = 20f
            requireView().findViewById<TextView>(R.id.tv_join_group_desc).textSize = 20f
        }
    }

    /**
     * The message code for the once-a-second flash-sale redraw.
     */
    val MSG_WHAT_FLASH_SALE = 1
    /**
     * Assigned in initData. initFlashSaleProd and the lifecycle callbacks use it, so they depend
     * on initData having run. The no-argument Handler binds to the looper of the thread that
     * creates it, which is the main thread here.
     */
    lateinit var mHandler: Handler
    override fun initData() {
        super.initData()
        // On each tick, any pending duplicates are removed first, so repeated sends from onResume
        // or onHiddenChanged collapse into one chain. The next tick is only scheduled while the
        // host is MainGroupActivity on the home tab and flash pages exist. Otherwise the chain
        // stops until a lifecycle callback restarts it.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_WHAT_FLASH_SALE) {
                    mHandler.removeMessages(MSG_WHAT_FLASH_SALE)
                    (activity as? MainGroupActivity)?.let {
                        if (it.curIndex == MainGroupActivity.INDEX_HOME) {
                            if (!flashViewList.isNullOrEmpty()) {
                                updateTimerView()
                                mHandler.sendEmptyMessageDelayed(MSG_WHAT_FLASH_SALE, 1000)
                            }
                        }
                    }
                }

            }
        }
        // Restores the saved area before any request uses it.
        areaID = SharePreferencesUtil.getString("AREAID", "0")
        updateExamAreaView()
        val fl_container: ViewGroup = requireView().findViewById(R.id.fl_container)

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        // Night mode hides the decorative backgrounds of the group-buy and flash-sale sections.
        if (ThemeHelper.isNightMode()) {
            requireView().findViewById<ImageView>(R.id.iv_home_group_buy_bg).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_home_flash_sale_bg).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_home_group_buy_bg).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_home_flash_sale_bg).visibility = View.VISIBLE
        }
        // Both calls use whatever theme NetDataManager already holds. With isInit set to true,
        // fillBanner leaves the banner invisible when there are no theme banners, instead of
        // showing the default image.
        setThemeInfo()
        fillBanner(true)
        // The news title is cached per area. Showing it straight away avoids an empty row, and
        // refreshData uses its presence to decide which requests go first.
        val news = SPNetDataUtil.getString("home_news_title" + HlsApp.areaID)
        if ((news?.length ?: 0) > 0) {
            newsBean = NewsBean()
            newsBean!!.title = news
            fillNewsData()
        }
        // Requests fresh data after the cached views are in place.
        refreshData()
        updateExamCountView()
    }

    override fun bindEvent() {
        super.bindEvent()
        requireView().findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_title_kefu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_free_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_recommend_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_group_buy_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_flashsale_more).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_join_chat_group).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_get_doc).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_home_news).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_news_more).setOnClickListener(this)

        // An error from the experience-products request still triggers the live-products request,
        // so the free section can appear from live items alone. Every error also stops the refresh
        // indicator.
        productsViewModel.errorLiveData.observe(this) {
            if (it.type == "getExperienceProds") {
                productsViewModel.getExperienceLiveProd(HlsApp.projID, areaID)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }

        // Only the flash-sale and group-buy results, and errors, end the pull-to-refresh
        // animation.
        productsViewModel.flashSaleProdsLiveData.observe(this) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            prodFlashSale = it
            fillFlashSaleData()
        }
        productsViewModel.groupbuyProdsLiveData.observe(this) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            prodGroupbuy = it
            fillGroupbuyData()
        }
        productsViewModel.recommendProdsLiveData.observe(this) {
            prodRecommend = it
            fillRecommendData()
        }
        // The live-products request is chained after the experience result. fillFreeData therefore
        // runs twice: first without live items, then again with them from the next observer.
        productsViewModel.experienceProdsLiveData.observe(this) {
            prodFree = it
            fillFreeData()
            productsViewModel.getExperienceLiveProd(HlsApp.projID, areaID)
        }
        // Any item with status 2 whose begin time is at or before server time is switched to
        // status 1, which the inline comment marks as live, before it is displayed. For example, a
        // begin time of 1000 ms with a server time of 1500 ms becomes status 1.
        productsViewModel.experienceLiveProdsLiveData.observe(this) {
            LogUtil.writeDebug("首页直播回调")
            liveProds = it
            it?.let {
                for (bean in it) {
                    if (bean.liveNews != null && bean.liveNews.livingStatus == 2) {
                        val endTime: Long =
                            TimeUtil.date2TimeStamp(
                                bean.liveNews.beginTime,
                                "yyyy-MM-dd HH:mm:ss"
                            )
                        if (AppUtil.getServerTime() >= endTime) {
                            bean.liveNews?.livingStatus = 1//设置为直播中
                        }
                    }
                }
            }
            fillFreeData()
        }
        newsViewModel.errorLiveData.observe(this) {
        }
        // When the title differs from the current one, including a title that was only cached, the
        // bean is replaced, the non-empty title is cached for the area, and the row is redrawn.
        // When the title is the same, only the id is copied onto the existing bean, so a click can
        // open the detail page without a redraw.
        newsViewModel.homeNewsLiveData.observe(this) {
            if (newsBean?.title != it?.title) {
                newsBean = it
                if (it != null && !it.title.isNullOrEmpty() && it.title!!.isNotEmpty()) {
                    SPNetDataUtil.saveString("home_news_title" + HlsApp.areaID, it.title)
                }
                fillNewsData()
            } else {
                newsBean?.id = it?.id
            }
        }
        // When online, pull-to-refresh reloads both this page and the exercise entry. When
        // offline, the layout is handed to delayFinishRefresh without making any request.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
                mExerciseEntryFragment?.refreshData()
            } else {
                delayFinishRefresh(requireView().findViewById(R.id.refresh_layout))
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener {
            }
        // Pull-to-refresh is enabled and load-more is disabled, because every section loads only
        // its first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    /**
     * This runs only while the theme background passes ThemeInfoBean.isValidTime. The loop does
     * not break, so the last "backgroundTop" entry wins. If no entry matches, the current
     * background is left as it is.
     */
    private fun setThemeInfo() {
        var topPicBg: String? = null
        val themeInfoBean = NetDataManager.themeBean?.background
        if (ThemeInfoBean.isValidTime(themeInfoBean)) {
            themeInfoBean?.picUrl?.let {
                for (bean in it) {
                    if (bean?.model == "backgroundTop") {
                        topPicBg = bean?.path
                    }
                }
            }
            if ((topPicBg?.length ?: 0) > 0) {
                setTopPicBg(topPicBg)
            }
        }
    }

    /**
     * Without a cached theme, the page shows the loading state, and the "theme_info" event later
     * sets it to success. With a cached theme, the request is repeated after 800 ms on the app
     * handler. If that handler is null, nothing is posted.
     */
    override fun refreshData() {
        //先请求活动主题配置数据
        if (NetDataManager.themeBean == null) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            NetDataManager.getThemeInfo(HlsApp.projID, areaID)
        } else {
            HlsApp.instance.mHandler?.postDelayed({
                NetDataManager.getThemeInfo(HlsApp.projID, areaID)
            }, 800)
        }
        // With no cached news title, the news request goes first and the products follow 1000 ms
        // later. Otherwise, the products load immediately and the news follows after 1500 ms.
        if ((newsBean?.title?.length ?: 0) == 0) {
            LogUtil.writeDebug("本省份没有缓存数据")
            reqCacheAbleData()
            HlsApp.instance.mHandler?.postDelayed({
                reqNoCacheData()
            }, 1000)
        } else {
            reqNoCacheData()
            HlsApp.instance.mHandler?.postDelayed({
                reqCacheAbleData()
            }, 1500)
        }
    }

    private fun reqCacheAbleData() {
        newsViewModel.getHomeNews(HlsApp.areaID)
    }

    /**
     * Requests the first page of each product section, HOME_PAGE_SIZE items each. Results arrive
     * through the observers registered in bindEvent.
     */
    private fun reqNoCacheData() {
        val projID = HlsApp.projID
        productsViewModel.getExperienceProds(projID, areaID, PAGE_START, HOME_PAGE_SIZE)
        productsViewModel.getGroupbuyProducts(projID, areaID, PAGE_START, HOME_PAGE_SIZE)
        productsViewModel.getRecommendProds(projID, areaID, PAGE_START, HOME_PAGE_SIZE)
        productsViewModel.getFlashSaleProducts(projID, areaID, 0, PAGE_START, HOME_PAGE_SIZE)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // While offline, the ids listed here only show a toast. Any other id, such as tv_area or
        // tv_search, still runs its action.
        if (!NetworkUtil.isNetworkAvailable() && (v?.id == AppR.id.ll_title_kefu
                    || v?.id == AppR.id.tv_free_more || v?.id == AppR.id.tv_recommend_more
                    || v?.id == AppR.id.tv_flashsale_more || v?.id == AppR.id.tv_group_buy_more
                    || v?.id == AppR.id.ll_home_news || v?.id == AppR.id.tv_news_more
                    || v?.id == AppR.id.rl_join_chat_group || v?.id == AppR.id.rl_get_doc
                    || v?.id == AppR.id.view_exercise_type
                    || v?.id == AppR.id.view_exercise_daily
                    || v?.id == AppR.id.view_exercise_random
                    || v?.id == AppR.id.view_exercise_chapter || v?.id == AppR.id.view_exercise_error)
        ) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // The exercise ids also require login. Without it, they open the login screen and stop.
        if (!loginState && (v?.id == AppR.id.view_exercise_type
                    || v?.id == AppR.id.view_exercise_daily
                    || v?.id == AppR.id.view_exercise_random
                    || v?.id == AppR.id.view_exercise_chapter
                    || v?.id == AppR.id.view_exercise_error)
        ) {
            LoginByWechatActivity.start(activity);
            return
        }
        when (v?.id) {
            AppR.id.tv_area -> {
                // Passes the stored "exam" preference to the area picker as "arg". The picker's
                // choice comes back as an EventBus event handled in onEvent.
                val intent = Intent(context, HomeAreaSelectActivity::class.java)
                intent.putExtra(
                    "arg",
                    SharePreferencesUtil.getString("exam")
                )
                startActivity(intent)
            }
            AppR.id.ll_title_kefu -> {
                AppUtil.gotoService("首页")
                GlobalScopeNetManager.submitPointData("首页", "客服")
            }
            AppR.id.tv_search -> {
                SearchProdActivity.start(activity, null)
            }
            AppR.id.tv_free_more -> {
                ExperienceProductListActivity.start(activity, areaID)
            }
            AppR.id.tv_recommend_more -> {
                // The int argument chooses the list: 1 for recommended, 3 for flash sale and 2 for
                // group buy. gotoLinkCode uses the same values for its codes.
                ActivityProdListActivity.start(activity, 1)
                GlobalScopeNetManager.submitPointData(
                    "首页",
                    "更多（精品课程）"
                )
            }
            AppR.id.tv_flashsale_more -> {
                ActivityProdListActivity.start(activity, 3)
                GlobalScopeNetManager.submitPointData(
                    "首页",
                    "更多（限时优惠）"
                )
            }
            AppR.id.tv_group_buy_more -> {
                ActivityProdListActivity.start(activity, 2)
                GlobalScopeNetManager.submitPointData(
                    "首页",
                    "更多（限时团购）"
                )
            }
            AppR.id.ll_home_news -> {
                // A missing bean or an empty id, for example when only the cached title is known,
                // opens the news list. Otherwise the detail page for that id opens.
                if (newsBean == null || (newsBean!!.id?.length ?: 0) == 0) {
                    val intent = Intent(context, NewsGroupListActivity::class.java)
                    startActivity(intent)
                } else {

                    NewsDetailActivity.start(activity, newsBean!!.id)
                }
            }
            AppR.id.tv_news_more -> {
                val intent = Intent(context, NewsGroupListActivity::class.java)
                startActivity(intent)
            }
            AppR.id.rl_join_chat_group -> {
                // The area query uses the "AREAID" preference, while rl_get_doc below uses
                // HlsApp.areaID.
                val exam = SharePreferencesUtil.getString("AREAID")
                WeChatUtil.openMiniProgram(
                    "YOUR_MINI_PROGRAM_ID",
                    "pages/other/weQunCode?area=$exam"
                )
            }
            AppR.id.rl_get_doc -> {
                WeChatUtil.openMiniProgram(
                    "YOUR_MINI_PROGRAM_ID",
                    "pages/other/gift?area=" + HlsApp.areaID
                )
            }

            // gotoDailyPaper checks login and network again on its own.
            AppR.id.view_exercise_daily -> gotoDailyPaper()
            AppR.id.view_exercise_random -> {
                val intent = Intent(context, CourseListActivity::class.java)
                startActivity(intent)
            }
            AppR.id.view_exercise_chapter -> {
                startActivity(Intent(context, ExerciseChapterListActivity::class.java))
            }
            AppR.id.view_exercise_type -> {
                startActivity(Intent(context, ExerciseTypeListActivity::class.java))
            }
            AppR.id.view_exercise_error -> {
                startActivity(Intent(context, ExerciseMistakeIndexActivity::class.java))
            }
        }
    }

    /**
     * 处理链接跳转
     * @param code
     */
    private fun gotoLinkCode(code: String, link: String? = null) {
        // Maps short link codes to destinations. Unknown codes fall through and do nothing.
        when (code) {
            "lqzl" -> {
                val exam = SharePreferencesUtil.getString("AREAID")
                WeChatUtil.openMiniProgram(
                    "YOUR_MINI_PROGRAM_ID",
                    "pages/other/gift?area=$exam"
                )
            }
            "lqzx" -> {
                // The coupon center needs login. Without it, the login screen opens instead.
                if (loginState) {
                    startActivity(Intent(context, CouponGetCenterActivity::class.java))
                } else {
                    LoginByWechatActivity.start(activity)
                }
            }
            "mfzq" -> {
                FilterProdListActivity.start(
                    activity,
                    "免费专区",
                    0
                )
                GlobalScopeNetManager.submitPointData(
                    "首页",
                    "免费专区"
                )
            }
            "mryl" -> gotoDailyPaper()
            "tiku" -> {
                FilterProdListActivity.start(
                    activity,
                    "免费题库",
                    1
                )
            }
            "xstg" -> {
                ActivityProdListActivity.start(activity, 2)
            }
            "jqzxb" -> {
                val exam = SharePreferencesUtil.getString("AREAID")
                WeChatUtil.openMiniProgram(
                    "YOUR_MINI_PROGRAM_ID",
                    "pages/other/weQunCode?area=$exam"
                )
            }
            "miaosha" -> {
                ActivityProdListActivity.start(activity, 3)
            }

        }
    }

    fun updateExamAreaView() {
        // The same "location" preference feeds the title text, HlsApp.area and its UTF-8
        // URL-encoded form, so all three stay in step.
        requireView().findViewById<TextView>(R.id.tv_area).text =
            SharePreferencesUtil.getString("location")
        HlsApp.area = SharePreferencesUtil.getString("location")
        HlsApp.areaEncode =
            URLEncoder.encode(
                SharePreferencesUtil.getString("location"),
                "UTF-8"
            )
    }

    private fun fillNewsData() {
        // The row is hidden when there is no bean or the title is empty.
        if (newsBean == null || (newsBean!!.title?.length ?: 0) == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_home_news).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_home_news_title).text = newsBean?.title
            requireView().findViewById<LinearLayout>(R.id.ll_home_news).visibility = View.VISIBLE
        }
    }

    /**
     * Each section fill follows this pattern: hide the section when its page data is null or
     * empty, otherwise show it and rebuild its pager. This check is what makes the non-null
     * assertions in the init methods hold.
     */
    private fun fillGroupbuyData() {
        if (prodGroupbuy?.data.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.home_group_buy).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.home_group_buy).visibility = View.VISIBLE
            initGroupProduct()
        }
    }

    private fun fillRecommendData() {
        if (prodRecommend?.data.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.home_recommend).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.home_recommend).visibility = View.VISIBLE
            initRecommendProduct()
        }
    }

    private fun fillFlashSaleData() {
        if (prodFlashSale?.data.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.home_flash_sale).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.home_flash_sale).visibility = View.VISIBLE
            initFlashSaleProd()
        }
    }

    /**
     * Builds one URL per theme banner. It prefers appPicUrl, then the first picUrl entry with
     * model "appPicUrl", then the first picUrl path, and finally an empty string. Every banner
     * keeps an entry, so the slide positions match the themeBean.banner indexes used by
     * clickBanner.
     */
    private fun fillBanner(isInit: Boolean = false) {
        val picStr: ArrayList<String?> = ArrayList()
        val settingBanner: ArrayList<ThemeInfoBean>? = NetDataManager.themeBean?.banner
        if (settingBanner == null || settingBanner.isEmpty()) {
            //设置默认的banner
            if (!isInit) {
                picStr.add(
                    "https://oss.example/bannerLogo/2024-09-04-banner-7.jpg"
                )
            }
        } else {
            requireView().findViewById<BGABanner>(R.id.banner).setClipChildren(false)
            NetDataManager.themeBean?.banner?.forEach { themeObjBean ->
                var selectUrl: String? = null
                //优先使用appPicUrl
                if (!themeObjBean.appPicUrl.isNullOrEmpty()) {
                    selectUrl = themeObjBean.appPicUrl
                } else {
                    //从picUrl中取appPicUrl类型的图片，没有则取第一张
                    themeObjBean.picUrl?.let { bannerList ->
                        if (bannerList.isNotEmpty()) {
                            // For example, picUrl entries [model "x" with path A, model
                            // "appPicUrl" with path B] give B. Without a matching model, the
                            // result is A.
                            for (pic in themeObjBean.picUrl) {
                                if (pic?.model == "appPicUrl") {
                                    selectUrl = pic?.path
                                    break
                                }
                            }
                            if (selectUrl.isNullOrEmpty()) {
                                selectUrl = themeObjBean.picUrl[0]?.path
                            }
                        }

                    }
                }
                picStr.add(if (selectUrl.isNullOrEmpty()) "" else selectUrl)
            }
        }
        // With no images the banner is set to INVISIBLE, so it keeps its space, and setup stops.
        if (picStr.isNotEmpty()) requireView().findViewById<BGABanner>(R.id.banner).visibility =
            View.VISIBLE
        else {
            requireView().findViewById<BGABanner>(R.id.banner).visibility = View.INVISIBLE
            return
        }

        // Auto-play is enabled only when there is more than one image.
        requireView().findViewById<BGABanner>(R.id.banner).setAutoPlayAble(picStr.size > 1)
        requireView().findViewById<BGABanner>(R.id.banner).setTransitionEffect(TransitionEffect.Default)
        requireView().findViewById<BGABanner>(R.id.banner).setData(
            R.layout.adapter_home_banner, picStr, null
        )
        requireView().findViewById<BGABanner>(R.id.banner).setAdapter(HomeBGABannerAdapter(activity))
        // The slide position passed in is the banner index that clickBanner looks up.
        requireView().findViewById<BGABanner>(R.id.banner)
            .setDelegate { _, _, _, position -> clickBanner(position) }
    }

    fun fillData(isInit: Boolean = false) {
        // Skips the work when the fragment is detached or the activity is finishing. It redraws
        // every section except the free list from the stored fields, without any request.
        if (activity == null || activity.isFinishing || context == null) return
        fillBanner(isInit)
        fillFlashSaleData()
        fillGroupbuyData()
        fillRecommendData()
        fillNewsData()
    }

    private fun fillFreeData() {
        // The section is hidden only when both sources are empty.
        if (prodFree?.data.isNullOrEmpty() && liveProds.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_home_free).visibility = View.GONE
            return
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_home_free).visibility = View.VISIBLE
        }
        // The merged list puts live items first. With 2 live and 3 experience items, positions 0–1
        // are live and 2–4 are experience. A new adapter is set on every call.
        freeProds.clear()
        if (!liveProds.isNullOrEmpty()) {
            freeProds.addAll(liveProds!!)
        }
        if (!prodFree?.data.isNullOrEmpty()) {
            freeProds.addAll(prodFree!!.data!!)
        }
        val homeFreeProductAdapter = HomeFreeProductAdapter()
        homeFreeProductAdapter.data = freeProds
        requireView().findViewById<RecyclerView>(R.id.recycler_view_free).adapter = homeFreeProductAdapter
        homeFreeProductAdapter.setOnItemClickListener { _, _, position ->
            clickFreeItem(position)
        }
    }

    private fun clickFreeItem(position: Int) {
        // Positions at or beyond the list size are ignored. An item with a live id goes through
        // gotoLive, and any other item opens its product detail.
        if (NetworkUtil.isNetworkAvailable()) {
            if (freeProds != null && position < freeProds.size) {
                val prod = freeProds[position]
                if (prod.liveNews?.ID.isNullOrEmpty()) {
                    ProductDetailActivity.start(
                        activity,
                        freeProds[position].prodBasicID,
                        freeProds[position].prodDetailID
                    )


                } else {
                    gotoLive(prod)
                }
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    private fun gotoDailyPaper() {
        // Login is checked before network, so a logged-out user reaches the login screen even when
        // offline.
        if (loginState) {
            if (NetworkUtil.isNetworkAvailable()) {
                val intent = Intent(context, DailyExerciseActivity::class.java)
                startActivity(intent)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        } else {
            //去登录
            LoginByWechatActivity.start(activity)
        }
    }

    //跳转到直播页
    fun gotoLive(bean: ProdIntroEntity) {
        // For a logged-in user, status 1 opens the live room. Status 2 opens it when server time
        // is past the begin time, or the begin time is less than 600000 ms (10 minutes) away.
        // Anything else opens the product detail. For example, 5 minutes early gives 300000 <
        // 600000, so the room opens; 15 minutes early gives 900000, so the detail page opens. The
        // point is reported in both branches. Any exception, such as a null liveNews or a failed
        // parse, ends in a short toast of its message.
        try {
            var isLivePlay = false
            val liveInfoBean = bean.liveNews
            if (loginState) {//说明已经登录
                isLivePlay = (liveInfoBean.livingStatus == 1)
                if (liveInfoBean.livingStatus == 2) {//已过开始时间或距开始不足10分钟，进入直播间
                    val beginTime: Long =
                        TimeUtil.date2TimeStamp(liveInfoBean.beginTime, "yyyy-MM-dd HH:mm:ss")
                    val serverTime = AppUtil.getServerTime()
                    isLivePlay =
                        serverTime > beginTime || beginTime - serverTime < 10 * 60 * 1000L
                }
                if (isLivePlay) {
                    val info = LiveParamInfo()
                    info.prodID = bean.prodID
                    info.specID = bean.prodSpecsDetailID
                    info.prodName = bean.prodName
                    info.liveID = bean.liveID
                    info.liveName = bean.liveNews?.liveName
                    info.channelID = bean.liveNews?.channelID
                    info.isBuy = bean.isBuy
                    AppUtil.startLiveRoom(activity, info)
                } else {//距开始超过10分钟，跳到商品详情页
                    ProductDetailActivity.start(activity, bean.prodID, bean.prodSpecsDetailID)
                }
            } else {
                //去登录
                LoginByWechatActivity.start(activity)
            }
            GlobalScopeNetManager.submitPointData("首页", "直播课程卡片")
        } catch (ignored: Exception) {
            ToastUtil.showToastShort(ignored.message)
        }
    }

    /**
     * Builds one group-buy pager page. The adapter takes an ArrayList, so other list types are
     * copied. A click reads datas[position] and passes priceMore as a string to the product
     * detail.
     */
    fun createGroupBuyView(datas: List<ProdIntroEntity>): View {

        val recycler_view = createRecyclerView()
        initRecyclerViewLayout(recycler_view)
        val homeProductGroupBuyAdapter = HomeProductGroupBuyAdapter()
        homeProductGroupBuyAdapter.setOnItemClickListener { _, _, position ->
            val item = datas[position]
            ProductDetailActivity.start(
                activity, item.prodBasicID, item.prodDetailID,
                item.priceMore.toString()
            )
            GlobalScopeNetManager.submitPointData(
                "首页",
                "限时团购卡片"
            )
        }
        if (datas is ArrayList<ProdIntroEntity>) {
            homeProductGroupBuyAdapter.data = datas
        } else {
            val arrayList = ArrayList<ProdIntroEntity>()
            arrayList.addAll(datas)
            homeProductGroupBuyAdapter.data = arrayList
        }
        recycler_view.adapter = homeProductGroupBuyAdapter
        return recycler_view
    }

    /**
     * Builds one flash-sale page the same way as the group-buy page. initFlashSaleProd keeps these
     * pages so the timer can redraw them.
     */
    fun createFlashsaleView(datas: List<ProdIntroEntity>): View {
        val recycler_view = createRecyclerView()
        initRecyclerViewLayout(recycler_view)
        val productFlashSaleAdapter = ProductFlashSaleAdapter()
        if (datas is ArrayList<ProdIntroEntity>) {
            productFlashSaleAdapter.data = datas
        } else {
            val arrayList = ArrayList<ProdIntroEntity>()
            arrayList.addAll(datas)
            productFlashSaleAdapter.data = arrayList
        }
        recycler_view.adapter = productFlashSaleAdapter
        productFlashSaleAdapter.setOnItemClickListener { _, _, position ->
            val item = datas[position]
            ProductDetailActivity.start(
                activity, item.prodBasicID, item.prodDetailID, item.priceMore.toString()
            )
            GlobalScopeNetManager.submitPointData(
                "首页",
                "限时优惠卡片"
            )
        }

        return recycler_view
    }

    /**
     * Builds one recommended page. A click also reports a free-card point when the price parses to
     * less than 1e-8. A null or unparsable price stays at 0.0 and so counts as free.
     */
    fun createRecommendView(datas: List<ProdIntroEntity>): View {
        val recycler_view = createRecyclerView()
        initRecyclerViewLayout(recycler_view)
        val homeProductRecommendAdapter = HomeProductRecommendAdapter()
        if (datas is ArrayList<ProdIntroEntity>) {
            homeProductRecommendAdapter.data = datas
        } else {
            val arrayList = ArrayList<ProdIntroEntity>()
            arrayList.addAll(datas)
            homeProductRecommendAdapter.data = arrayList
        }
        recycler_view.adapter = homeProductRecommendAdapter
        homeProductRecommendAdapter.setOnItemClickListener { _, _, position ->
            val item = datas[position]
            ProductDetailActivity.start(
                activity, item.prodBasicID,
                item.prodDetailID, item.priceMore.toString()
            )
            GlobalScopeNetManager.submitPointData(
                "首页",
                "精品课程卡片"
            )
            var price = 0.0
            try {
                price = item.price!!.toDouble()
            } catch (e: Exception) {
            }
            if (price < 0.00000001) {
                GlobalScopeNetManager.submitPointData(
                    "不限",
                    "免费产品卡片"
                )
            }
        }
        return recycler_view
    }

    /**
     * Each page is a plain RecyclerView with half-margin padding on the left and right. Its layout
     * manager is set separately.
     */
    fun createRecyclerView(): RecyclerView {
        val recycler_view = RecyclerView(activity)
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(padding, 0, padding, 0)
        return recycler_view
    }

    /**
     * A tablet whose width in dp is over 700 gets a two-column grid; everything else gets one
     * column. For example, 1600 px at density 2 is 800 dp, which gives a grid; 1200 px at density
     * 2 is 600 dp, which gives a list.
     */
    fun initRecyclerViewLayout(recycler_view: RecyclerView) {
        if (AppUtil.isFitPadUI()) {
            val dm: DisplayMetrics = UIUtil.getDisplayMetrics(activity)
            if (dm.widthPixels / dm.density > 700) {
                recycler_view.layoutManager = GridLayoutManager(activity, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(activity)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(activity)
        }

    }

    /**
     * Holds the flash-sale pages created through the delegate. updateTimerView notifies each
     * adapter so its countdown redraws.
     */
    val flashViewList: ArrayList<RecyclerView> = ArrayList()

    fun updateTimerView() {
        for (recycler_view in flashViewList) {
            recycler_view.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The old pages are cleared before the new data creates fresh ones. The timer is restarted 100
     * ms later, after any pending tick is removed. This must run after initData, because it uses
     * mHandler.
     */
    fun initFlashSaleProd() {
        flashViewList.clear()
        requireView().findViewById<HomeItemVPLayout>(R.id.home_item_flashsale).setOnPageViewDelegate(
            object : HomeItemVPLayout.OnPageViewDelegate {
                override fun createPageView(datas: List<ProdIntroEntity>): View {
                    val view = createFlashsaleView(datas)
                    if (view is RecyclerView) {
                        flashViewList.add(view)
                    }
                    return view
                }
            })
        requireView().findViewById<HomeItemVPLayout>(R.id.home_item_flashsale)
            .setData(prodFlashSale!!.data!!)
        mHandler.removeMessages(MSG_WHAT_FLASH_SALE)
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_FLASH_SALE, 100)
    }

    /**
     * Called only after fillGroupbuyData has found data, which the non-null assertions rely on.
     */
    fun initGroupProduct() {
        requireView().findViewById<HomeItemVPLayout>(R.id.home_item_group_buy).setOnPageViewDelegate(
            object : HomeItemVPLayout.OnPageViewDelegate {
                override fun createPageView(datas: List<ProdIntroEntity>): View {
                    return createGroupBuyView(datas)
                }
            })
        requireView().findViewById<HomeItemVPLayout>(R.id.home_item_group_buy)
            .setData(prodGroupbuy!!.data!!)
    }

    /**
     * Called only after fillRecommendData has found data, which the non-null assertions rely on.
     */
    fun initRecommendProduct() {

        requireView().findViewById<HomeItemVPLayout>(R.id.home_item_recommend).setOnPageViewDelegate(
            object : HomeItemVPLayout.OnPageViewDelegate {
                override fun createPageView(datas: List<ProdIntroEntity>): View {
                    return createRecommendView(datas)
                }
            })
        requireView().findViewById<HomeItemVPLayout>(R.id.home_item_recommend)
            .setData(prodRecommend!!.data!!)
    }

    private fun clickBanner(position: Int) {
        // Reads the banner list at click time and ignores positions past its end. It opens the
        // banner's appPath, then reports both the theme click and the point.
        val bannerList = NetDataManager.themeBean?.banner
        bannerList?.let {
            if (it.size > position) {
                val bean = it[position]
                AppUtil.gotoAdvert(activity, bean.appPath)
                GlobalScopeNetManager.clickTheme(bean.ID)
                GlobalScopeNetManager.submitPointData(
                    "首页", "banner"
                )
            }

        }
    }

    /**
     * Hiding stops the tick. Showing restarts it when the flash section is visible, without the
     * home-tab check made in onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            mHandler.removeMessages(MSG_WHAT_FLASH_SALE)
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.home_flash_sale).visibility == View.VISIBLE) {
                updateTimerView()
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_FLASH_SALE, 1000)
            }

        }
    }

    /**
     * Restarts the tick only when the flash section is visible and the home tab is current.
     */
    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<LinearLayout>(R.id.home_flash_sale).visibility == View.VISIBLE) {
            (activity as? MainGroupActivity)?.let {
                if (it.curIndex == MainGroupActivity.INDEX_HOME) {
                    updateTimerView()
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_FLASH_SALE, 1000)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the tick while the fragment is not in the foreground.
        mHandler.removeMessages(MSG_WHAT_FLASH_SALE)
    }

    /**
     * The page size for each home product request. It is set when the fragment is constructed, so
     * it is available to every later request.
     */
    val HOME_PAGE_SIZE = 6

    /**
     * Night mode and tablet layouts keep the current background. A non-empty URL hides the default
     * image and loads the top background scaled to the screen width. An empty or null URL brings
     * back the default.
     */
    fun setTopPicBg(topBg: String?) {
        if (ThemeHelper.isNightMode()) {
            return
        }
        //平板不设置顶部背景
        if (AppUtil.isFitPadUI()) {
            return
        }
        if (mTopBg == topBg) return
        mTopBg = topBg
        if ((topBg?.length ?: 0) > 0) {
            requireView().findViewById<ImageView>(R.id.iv_home_bg_default).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_home_top_bg).visibility = View.VISIBLE

            val dm = UIUtil.getDefaultDisplayMetrics(activity)
            ImageUtil.loadImgToSWidthSize(
                activity,
                requireView().findViewById<ImageView>(R.id.iv_home_top_bg),
                topBg,
                dm.widthPixels
            )
        } else {
            requireView().findViewById<ImageView>(R.id.iv_home_bg_default).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_home_top_bg).visibility = View.GONE
        }

    }

    fun updateExamCountView() {
        // The countdown row shows only when more than 0 days remain. A full-width colon is
        // appended to the label unless it already ends with an ASCII or full-width colon. For
        // example, "Exam" becomes "Exam：" and "Exam:" stays as it is. A null label sets null text.
        val days = AppUtil.calculateExamDays(areaID)
        if (days > 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_home_exam_timer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_home_exam_days).text = days.toString()
            var descName: String? = NetDataManager.examCountDownMap[areaID]?.descName
            if (descName?.isNotEmpty() == true) {
                val sub = descName.substring(descName.length - 1)
                if (sub != ":" && sub != "：") {
                    descName = "$descName："
                }
            }
            requireView().findViewById<TextView>(R.id.tv_home_exam_area).text = descName
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_home_exam_timer).visibility = View.GONE
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending message and callback, so no tick reaches a destroyed
        // view.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Redraws from the stored fields. With isInit false, the default banner appears if the
        // theme has no banners.
        fillData()
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "exam_select", "location" -> {
                // Acts only when the saved area differs from the current one. The shared theme and
                // its cached copy are cleared, so refreshData shows the loading state and fetches
                // the theme again. All local section data is dropped before the cached news title
                // for the new area is restored.
                val newAreaID = SharePreferencesUtil.getString("AREAID", "0")
                if (areaID != newAreaID) {
                    areaID = newAreaID
                    updateExamAreaView()
                    //清除数据，重新加载
                    NetDataManager.themeBean = null
                    NetDataManager.themeStr = null
                    SPNetDataUtil.removeKey("theme_info")
                    prodFlashSale = null
                    prodGroupbuy = null
                    prodRecommend = null
                    liveProds = null
                    newsBean = null
                    prodFree = null
                    freeProds.clear()

                    val news = SPNetDataUtil.getString(
                        "home_news_title" + HlsApp.areaID
                    )
                    if ((news?.length ?: 0) > 0) {
                        newsBean = NewsBean()
                        newsBean!!.title = news
                    }
                    // fillData(true) hides the sections with no data, fillFreeData hides the free
                    // list, and then new requests start.
                    fillData(true)
                    fillFreeData()
                    refreshData()
                    updateExamCountView()
                }
            }
            "login_success" -> {
                // After login, the live list is requested again.
                productsViewModel.getExperienceLiveProd(HlsApp.projID, areaID)
            }
            "exam_count_down" -> {
                updateExamCountView()
            }
            "theme_info" -> {
                // The theme has arrived, so loading ends and the banner is rebuilt. Outside the
                // first fill, the default image appears if the theme has no banners.
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                fillBanner()
            }
        }
    }
}
