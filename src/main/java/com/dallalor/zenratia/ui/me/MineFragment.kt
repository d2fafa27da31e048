/*
 * Drives the personal-center screen: it shows the user's profile, counters and study rank, plus
 * two grids of entry cells, and routes taps to other screens. Guests who tap gated entries are
 * sent to WeChat login instead. initData draws everything from the data NetDataManager already
 * holds. refreshData asks NetDataManager to reload, at most once per 10 s, and runs on resume, on
 * unhide and on pull-to-refresh. onEvent redraws the parts named by EventBus keys and stops the
 * refresh spinner, while the shared loginState flag decides on every tap and redraw what a guest
 * may see or open.
 */
package com.dallalor.zenratia.ui.me

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.bean.MeCellInfo
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.address.AddressListActivity
import com.dallalor.zenratia.ui.collect.CollectListActivity
import com.dallalor.zenratia.ui.coupon.MyCouponListActivity
import com.dallalor.zenratia.ui.esign.auth.AuthInputActivity
import com.dallalor.zenratia.ui.esign.sign.MyAgreementsActivity
import com.dallalor.zenratia.ui.exercise.mistake.ExerciseMistakeIndexActivity
import com.dallalor.zenratia.ui.exercise.voice.VoiceExerciseActivity
import com.dallalor.zenratia.ui.feedback.FeedbackGroupActivity
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.me.edit.UserInfoEditActivity
import com.dallalor.zenratia.ui.me.form.FormListActivity
import com.dallalor.zenratia.ui.message.MsgListActivity
import com.dallalor.zenratia.ui.notes.MyNotesActivity
import com.dallalor.zenratia.ui.order.OrderListActivity
import com.dallalor.zenratia.ui.protocol.OfficeInfoActivity
import com.dallalor.zenratia.ui.rank.StudyRankListActivity
import com.dallalor.zenratia.ui.score.ShopIndexActivity
import com.dallalor.zenratia.ui.setting.SettingActivity
import com.dallalor.zenratia.ui.shopcart.ShopCartActivity
import com.dallalor.zenratia.ui.study.statistics.StudyDataActivity
import com.dallalor.zenratia.ui.web.WebOtherActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.min

/**
 * 我的
 */
class MineFragment : AppBaseFragment() {

    /**
     * Scoped to the host activity, so it is shared with other fragments of that activity; the cast
     * means the host must be a BaseActivity. Its errors stop the pull-to-refresh spinner.
     */
    private val userViewModel by lazy { ViewModelProvider(activity as BaseActivity).get(UserViewModel::class.java) }
    /**
     * Scoped to this fragment and used only for the internal phone-number login; its result and
     * error are observed in bindEvent.
     */
    private val loginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }

    /**
     * Copied into the order cell's tipNumber each time initFuncDataAdapter rebuilds the cells.
     */
    var orderNumberTip = 0
    /**
     * Taken from NetDataManager's count_cart and written into the cart cell, both on rebuild and
     * in updateUserDataCount.
     */
    var cartNumberTip = 0
    /**
     * Views that open the WeChat login screen instead of their own target while loginState is
     * false; filled in bindEvent and checked in onClick.
     */
    private val loginViews = ArrayList<View>()
    /**
     * Backs the top grid and is indexed by click position, so it must match what the adapter
     * shows; it is rebuilt in place by initFuncDataAdapter.
     */
    val funcList = ArrayList<MeCellInfo>()
    /**
     * Backs the lower grid; it holds five or six cells depending on whether the esign cell is
     * added.
     */
    val moreList = ArrayList<MeCellInfo>()
    override fun getLayoutResId() = R.layout.fragment_mine

    /**
     * The order matters: the cell lists are built before setLayoutManager, which reads
     * funcList.size to pick the column count. updateLoginStatus runs before updateUserInfo so a
     * guest's profile views are already hidden.
     */
    override fun initData() {
        super.initData()
        tiv_msg.showCommonTip(NetDataManager.userDataCountBean.count_notice > 0)
        cartNumberTip = NetDataManager.userDataCountBean.count_cart
        initAdapterData()
        setLayoutManager()
        updateLoginStatus()
        updateUserInfo()
        // A pending new-version record puts a tip dot on the settings icon.
        if (NetDataManager.getNewVersionBean() != null) {
            iv_setting.showCommonTip(true)
        }
        // The adapters are created here, so bindEvent's casts of rv_my_func.adapter and
        // rv_my_more.adapter need initData to run first; a missing adapter would make those casts
        // throw.
        rv_my_func.adapter = MineCellAdapter().apply {
            data = funcList
        }
        rv_my_more.adapter = MineMoreAdapter().apply {
            data = moreList
        }
        updateUserDataCount()
        updateRankInfo()
    }

    override fun bindEvent() {
        super.bindEvent()
        // All these views share onClick below, which applies the network and login checks before
        // dispatching on the view id.
        tiv_msg.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        cl_user_info.setOnClickListener(this)
        ll_study_data.setOnClickListener(this)
        ll_study_rank.setOnClickListener(this)
        ll_note.setOnClickListener(this)
        ll_mistakes.setOnClickListener(this)
        ll_collection.setOnClickListener(this)
        ll_coupon_count.setOnClickListener(this)
        tv_phone_id.setOnClickListener(this)
        tv_only_tel_id.setOnClickListener(this)
        tv_realname_status.setOnClickListener(this)
        btn_inter_login.setOnClickListener(this)
        tv_voice_recognizer.setOnClickListener(this)
        loginViews.add(tiv_msg)
        loginViews.add(cl_user_info)
        loginViews.add(ll_note)
        loginViews.add(ll_mistakes)
        loginViews.add(ll_collection)
        loginViews.add(ll_coupon_count)
        loginViews.add(ll_study_rank)
        loginViews.add(ll_study_data)
        // Only pull-to-refresh is used; offline, the spinner is closed by delayFinishRefresh
        // without starting any request.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            }else{
                delayFinishRefresh(refresh_layout)
            }
        }
        (rv_my_more.adapter as MineMoreAdapter).setOnItemClickListener { _, _, position ->
            clickItem(moreList[position])
        }
        (rv_my_func.adapter as MineCellAdapter).setOnItemClickListener { _, _, position ->
            clickItem(funcList[position])
        }
        // A failed user-data request would otherwise leave the spinner running; the safe call
        // covers a view that is already gone.
        userViewModel.errorLiveData.observe(this) {
            refresh_layout?.finishRefresh()
        }
        // Login failures only close the progress dialog opened in the btn_inter_login branch of
        // onClick.
        loginViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        // On success it clears the stored class_id and the cached class list, then passes the
        // result to loginSuccess. It clears the phone input, closes this screen and reopens the
        // main screen on the me tab.
        loginViewModel.loginLiveData.observe(this) {
            dismissProgressDialog()
            loginState = false
            SharePreferencesUtil.removeKey("class_id")
            NetDataManager.classInfoList = null
            HlsApp.appContext.loginSuccess(it)
            et_change_mobile.setText("")
            ToastUtil.showToastShort("登录成功")
            this.finish()
            MainGroupActivity.start(activity, MainGroupActivity.INDEX_ME)
        }
    }

    /**
     * Grid cells follow the same gates as onClick: offline, every cell only shows a toast. A guest
     * tapping a gated type goes to login; kefu, office_info and score_shop stay open to guests.
     */
    private fun clickItem(cellInfo: MeCellInfo) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        if (!loginState) {
            when (cellInfo.type) {
                "coupon", "address", "feedback", "cart", "form", "esign", "order","share" -> {
                    LoginByWechatActivity.start(activity)
                    return
                }
            }
        }
        when (cellInfo.type) {
            "order" -> {//我的订单
                startActivity(Intent(context, OrderListActivity::class.java))
                GlobalScopeNetManager.submitPointData("个人中心", "我的订单")
            }
            "form" -> {
                startActivity(Intent(context, FormListActivity::class.java))
            }
            "share" -> {
                // The mini program opens only when the WeChat API exists and reports the app
                // installed; otherwise the same feature opens as a web page in WebOtherActivity.
                val wxApi = WeChatUtil.wxApi
                if (wxApi != null && wxApi.isWXAppInstalled) {
                    WeChatUtil.openMiniProgram(
                        "YOUR_MINI_PROGRAM_ID",
                        "pages/common/blank-page/index?weappSharePath=pages%2Fhome%2Fdashboard%2Findex%3Fkdt_id%3DYOUR_KDT_ID"
                    )
                } else {
                    WebOtherActivity.showActivity(activity, "https://shop.example/wscump/salesman/center-v2/home?kdt_id=YOUR_KDT_ID")
                }
                GlobalScopeNetManager.submitPointData("个人中心", "分享有礼")
            }
            "kefu" -> {
                AppUtil.gotoService("个人中心")
                GlobalScopeNetManager.submitPointData("个人中心", "我的客服")
            }
            "office_info" -> {
                GlobalScopeNetManager.submitPointData("个人中心", "易学仕官网")
                startActivity(Intent(context, OfficeInfoActivity::class.java))
            }
            "feedback" -> {
                startActivity(Intent(context, FeedbackGroupActivity::class.java))
                GlobalScopeNetManager.submitPointData("个人中心", "我的反馈")
            }
            "esign" -> {
                startActivity(Intent(context, MyAgreementsActivity::class.java))
            }
            "cart" -> {
                startActivity(Intent(context, ShopCartActivity::class.java))
                GlobalScopeNetManager.submitPointData("个人中心", "购物车")
            }
            "score_shop" -> {
                startActivity(Intent(context, ShopIndexActivity::class.java))
            }
            "address" -> {
                AddressListActivity.start(activity, false, null)
            }
        }
    }


    /**
     * The block cannot throw, so the Result is always a success holding the fixed string.
     */
    fun getName(): Result<String> {
        return kotlin.runCatching {
            val name: String = "ldy"
            name
        }
    }

    var testNumber:Int=0
    /**
     * Logs each call and returns the counter's value before the increment: the first call gives
     * "getTestLog0", the next "getTestLog1".
     */
    fun getTestLog(): String{
        LogUtil.writeDebug("getTestLog执行了")
        return "getTestLog"+(testNumber++)
    }
    override fun onClick(v: View?) {
        super.onClick(v)
        // The settings icon is the one view that still works offline; any other tap only shows the
        // no-network toast.
        if (!NetworkUtil.isNetworkAvailable() && v != iv_setting) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // Views outside loginViews, such as the phone, real-name and internal-login views, pass
        // this check. updateLoginStatus hides the phone and real-name views from guests.
        if (!loginState && loginViews.contains(v)) {
            LoginByWechatActivity.start(activity)
            return
        }
        when (v?.id) {
            R.id.tiv_msg -> {
                startActivity(Intent(context, MsgListActivity::class.java))
            }
            R.id.iv_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }
            R.id.cl_user_info -> {
                startActivity(Intent(context, UserInfoEditActivity::class.java))
            }
            R.id.ll_coupon_count -> {//优惠券
                startActivity(Intent(context, MyCouponListActivity::class.java))
                GlobalScopeNetManager.submitPointData("个人中心", "优惠券")
            }
            R.id.ll_note -> {//我的笔记
                startActivity(Intent(context, MyNotesActivity::class.java))
                GlobalScopeNetManager.submitPointData("个人中心", "我的笔记")
            }
            R.id.ll_mistakes -> {//错题集
                startActivity(Intent(context, ExerciseMistakeIndexActivity::class.java))
                // Asks for fresh mistake statistics as the mistake screen opens, apart from the
                // throttled refreshData.
                GlobalScopeNetManager.updateExerciseMistakeStatistic()
                GlobalScopeNetManager.submitPointData("个人中心", "错题集")
            }
            R.id.ll_collection -> {//收藏
                startActivity(Intent(context, CollectListActivity::class.java))
                GlobalScopeNetManager.updateCollectStatistic()
                GlobalScopeNetManager.submitPointData("个人中心", "收藏")
            }
            R.id.ll_study_data -> {//学习统计
                startActivity(Intent(context, StudyDataActivity::class.java))
                GlobalScopeNetManager.submitPointData("个人中心", "（学习统计）立即查看")
            }
            R.id.ll_study_rank -> {//学习排行
                startActivity(Intent(context, StudyRankListActivity::class.java))
            }
            R.id.tv_phone_id, R.id.tv_only_tel_id -> {
                // With no mobile number on file the tap opens the bind-mobile screen; with one, it
                // opens profile editing like the user card does.
                if (NetDataManager.userInfoBean?.mobile.isNullOrEmpty()) {
                    BindMobileActivity.start(activity,"1")
                } else {
                    startActivity(Intent(context, UserInfoEditActivity::class.java))
                }
            }
            R.id.tv_realname_status -> {
                // authentication == 1 is the state updateUserInfo labels "去认证", so only that state
                // opens the auth input screen. Any other state, or no cached user info, opens
                // profile editing.
                NetDataManager.userInfoBean?.let { userInfo ->
                    if((userInfo.authentication ?: 0) == 1){//没有认证
                        startActivity(Intent(context, AuthInputActivity::class.java))
                        return
                    }
                }
                startActivity(Intent(context, UserInfoEditActivity::class.java))
            }
            R.id.btn_inter_login->{//内部点登
                // The number must pass the mainland-mobile check and differ from the stored
                // "phone" value; either failure shows a toast and sends nothing.
                val mobile = et_change_mobile.text.toString().trim()
                if (StringUtil.isChinaMobile(mobile)) {
                    if (mobile == SharePreferencesUtil.getString("phone")) {
                        ToastUtil.showToastShort("这是当前号码，请重新输入")
                        return
                    }
                } else {
                    ToastUtil.showToastShort("手机号码不对")
                    return
                }
                // The network is checked again before sending. The dialog stays up until
                // loginLiveData or errorLiveData in bindEvent closes it.
                if (NetworkUtil.isNetworkAvailable()) {
                    showProgressDialog()
                    loginViewModel.internalLogin(mobile)
                    KeyBoardUtil.hideKeyBoard(activity)
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            R.id.tv_voice_recognizer->{
                startActivity(Intent(context, VoiceExerciseActivity::class.java))
            }
        }
    }

    /**
     * The fragment reloads each time it becomes visible; the 10 s window in refreshData stops
     * quick returns from refetching.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

   /**
    * When switching tabs shows or hides fragments instead of resuming them, this catches the
    * fragment becoming visible again.
    */
   override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    /**
     * Time of the last fetch in milliseconds. Starting at 0 means the first logged-in refreshData
     * always fetches.
     */
    var lastTime = 0L

    /**
     * Only hides views for a guest; showing the profile views again is left to updateUserInfo's
     * branches.
     */
    private fun updateLoginStatus() {
        if (loginState) {//已经登录
            tv_un_login.visibility = View.GONE
        } else {//未登录
            tv_un_login.visibility = View.VISIBLE
            tv_phone_id.visibility = View.GONE
            ll_me_icon.visibility = View.GONE
            tv_nick.visibility = View.GONE
            tv_only_tel_id.visibility = View.GONE
            tv_realname_status.visibility = View.GONE
            iv_user_head.setImageResource(R.drawable.head_default)
        }
    }

    /**
     * Example: a fetch at t = 0 sets lastTime. A pull at t = 4 s falls inside the window and only
     * closes the spinner after 100 ms, and a pull at t = 12 s fetches again. Guests never fetch
     * and only get the delayed close.
     */
    override fun refreshData() {
        if (loginState) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastTime > 10000) {//10s内点击不重新加载数据
                lastTime = currentTime
                // These three requests are only started here; their results are drawn by onEvent,
                // and the "user_info" branch there also ends the spinner.
                NetDataManager.getUserDataCount()
                NetDataManager.getUserInfo()
                NetDataManager.getUserRankData()
            } else {
                HlsApp.instance.mHandler?.postDelayed(
                    {
                        refresh_layout?.finishRefresh()
                    },
                    100
                )
            }
        } else {
            HlsApp.instance.mHandler?.postDelayed(
                {
                    refresh_layout?.finishRefresh()
                },
                100
            )
        }
    }

    /**
     * Fills the counters from NetDataManager's cached counts through AppUtil.formatNumStr. The
     * message icon's dot shows only when count_notice is above zero.
     */
    private fun updateUserDataCount() {
        val userDataCountBean = NetDataManager.userDataCountBean
        tv_note_count.text = AppUtil.formatNumStr(userDataCountBean.count_note)
        tv_collection_count.text = AppUtil.formatNumStr(userDataCountBean.count_collection)
        tv_mistakes_count.text = AppUtil.formatNumStr(userDataCountBean.count_mistake)
        tv_coupon_count.text = AppUtil.formatNumStr(userDataCountBean.count_coupon)
        tiv_msg.showCommonTip(NetDataManager.userDataCountBean.count_notice > 0)
        cartNumberTip = NetDataManager.userDataCountBean.count_cart
        // Only the first cell of type "cart" gets the new count, and the grid is redrawn only when
        // such a cell exists.
        for (cellInfo in funcList) {
            if (cellInfo.type == "cart") {
                cellInfo.tipNumber = cartNumberTip
                rv_my_func.adapter?.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * A guest only loses the internal account-switch panel here. Without cached user info the
     * method returns before touching any profile view.
     */
    private fun updateUserInfo() {
        if (!loginState) {//未登录
            ll_change_account.visibility=View.GONE
            return
        }
        val userInfo = NetDataManager.userInfoBean ?: return
        // The nickname falls back to fullname. If both are empty but authentication is non-zero,
        // it is set to a single space: for example, no nickname, no fullname and authentication 2
        // still take the nickname layout below with a blank name.
        var nickName = userInfo.nickname
        if (nickName.isNullOrEmpty()) {
            nickName=userInfo.fullname
        }
        // A null or 0 authentication hides the status. 1 shows "去认证" with a warning icon, and any
        // other value shows "已认证".
        if(userInfo.authentication!=null){
            if(userInfo.authentication!=0) {
                if (nickName.isNullOrEmpty()){
                    nickName=" "
                }
                if(userInfo.authentication!=1){//已经认证
                    tv_realname_status.text = "已认证"
                    tv_realname_status.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.icon_verify_ok,
                        0,
                        0,
                        0
                    )
                }else{
                    tv_realname_status.text = "去认证"
                    tv_realname_status.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.icon_verify_gray,
                        0,
                        R.drawable.icon_warn_red,
                        0
                    )
                }
                tv_realname_status.visibility=View.VISIBLE
            }else{
                tv_realname_status.visibility=View.GONE
            }
        }else{
            tv_realname_status.visibility=View.GONE
        }
        if (!nickName.isNullOrEmpty()) {//有昵称，显示昵称
            tv_only_tel_id.visibility = View.GONE
            tv_nick.visibility = View.VISIBLE
            tv_phone_id.visibility = View.VISIBLE
            ll_me_icon.visibility=View.VISIBLE
            tv_nick.text = nickName
            if(userInfo.sexName=="女"){
                tv_nick.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_female,0)
            }else{
                tv_nick.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_male,0)
            }
            // When both customerID and mobile exist, the ID shown is read from SharePreferences
            // under "customerID", not from userInfo.customerID. With no mobile, the cached
            // customerID is shown.
            if (!userInfo.customerID.isNullOrEmpty()) {
                if (!userInfo.mobile.isNullOrEmpty()) {
                    tv_phone_id.text = userInfo.mobile + " ID:" + SharePreferencesUtil.getString("customerID")
                } else {
                    tv_phone_id.text = "ID:" + userInfo.customerID + " 未绑定手机号  "
                }
            } else {
                if (!userInfo.mobile.isNullOrEmpty()) {
                    tv_phone_id.text = userInfo.mobile.toString()
                } else {
                    tv_phone_id.text = " 绑定手机号  "
                }
            }
        } else {//手机号充当昵称
            tv_only_tel_id.visibility = View.VISIBLE
            tv_nick.visibility = View.GONE
            tv_phone_id.visibility = View.GONE
            ll_me_icon.visibility = View.GONE
            if (!userInfo.customerID.isNullOrEmpty()) {
                if (!userInfo.mobile.isNullOrEmpty()) {
                    tv_only_tel_id.text = userInfo.mobile + " ID:" + SharePreferencesUtil.getString("customerID")
                } else {
                    tv_only_tel_id.text = "ID:" + userInfo.customerID + " 未绑定手机号  "
                }
            } else {
                if (!userInfo.mobile.isNullOrEmpty()) {
                    tv_only_tel_id.text = userInfo.mobile + " "
                } else {
                    tv_only_tel_id.text = "绑定手机号  "
                }
            }
        }

        ImgLoader.displayWithPlaceholder(activity, userInfo.avatar, iv_user_head, R.drawable.head_default)
        val userInfo1 = NetDataManager.userInfoBean
       // The WeChat icon shows as bound only if the unionid is non-empty and, lower-cased, does
       // not contain "@del". For example, "ABC@DEL" is shown as not bound.
       if ( userInfo1?.unionid.isNullOrEmpty()) {
           iv_me_wechat.setImageResource(R.drawable.icon_me_wechat_no)
        }
       else{
           val unionid = userInfo1?.unionid?.lowercase()

           if(unionid?.contains("@del")==false) {
               iv_me_wechat.setImageResource(R.drawable.icon_me_wechat_yes)
           }else{
               iv_me_wechat.setImageResource(R.drawable.icon_me_wechat_no)
           }
       }
        // Only inner users see the account-switch panel with the raw unionid, or "未绑定" when it is
        // empty.
        if(HlsApp.instance.isInnerUser()) {
            ll_change_account.visibility=View.VISIBLE
            var unionid1 = userInfo1?.unionid
            if(unionid1.isNullOrEmpty()){
                unionid1="未绑定"
            }
            tv_unionid.text="微信unionid:$unionid1"
        }else{
            ll_change_account.visibility=View.GONE
        }

    }

    private fun updateRankInfo() {
        val studyRankData = NetDataManager.studyRankData
        // No rank data (a guest): the texts stay empty, as the layout has them.
        if (studyRankData == null) {
            listOf(tv_yesterday_data, tv_last_week_data, tv_rank_mine_yesterday, tv_rank_mine_last_week).forEach { it.text = "" }
        } else {
            // Empty or missing durations show "暂无记录".
            tv_yesterday_data.text = studyRankData.duration?.dailyLearningDuration?.takeIf { it.isNotEmpty() } ?: "暂无记录"
            tv_last_week_data.text = studyRankData.duration?.weeklyLearningDuration?.takeIf { it.isNotEmpty() } ?: "暂无记录"
            // Only entries with studyType 1 are used: dateType 1 fills yesterday's rank and
            // dateType 2 fills last week's. A later matching entry overwrites an earlier one, and
            // a text with no match keeps its previous value.
            studyRankData.rank?.forEach {
                if (it.studyType == 1 && it.dateType == 2) {//我的学习 上周
                    tv_rank_mine_last_week.text = it.sort
                }
                if (it.studyType == 1 && it.dateType == 1) {//我的学习 昨天
                    tv_rank_mine_yesterday.text = it.sort
                }
            }
        }
    }

    /**
     * Rebuilds the top grid in place with four cells in fixed order. The order and cart cells
     * carry the tip counts held in the fields at that moment.
     */
    private fun initFuncDataAdapter() {
        funcList.clear()
        funcList.add(MeCellInfo("我的订单", "order", R.drawable.icon_mine_order).apply { tipNumber = orderNumberTip })
        funcList.add(MeCellInfo("教材登记", "form", R.drawable.icon_mine_form))
        funcList.add(MeCellInfo("我的反馈", "feedback", R.drawable.icon_mine_feedback))
        funcList.add(MeCellInfo("购物车", "cart", R.drawable.icon_mine_cart).apply { tipNumber = cartNumberTip })
    }

    /**
     * The esign cell is added only when the cached authentication is above zero, so positions
     * after it shift when that changes. Callers therefore redraw the adapter after rebuilding.
     */
    private fun initMoreDataAdapter() {
        moreList.clear()
        moreList.add(MeCellInfo("我的客服", "kefu", R.drawable.icon_mine_kefu))
        moreList.add(MeCellInfo("收货地址", "address", R.drawable.icon_mine_rcv_address))
        moreList.add(MeCellInfo("分享有礼", "share", R.drawable.icon_mine_share))
        moreList.add(MeCellInfo("易学仕官网", "office_info", R.drawable.icon_mine_office_info))
        val userInfo = NetDataManager.userInfoBean
        if ((userInfo?.authentication ?: 0) > 0) {
            moreList.add(MeCellInfo("我的协议", "esign", R.drawable.icon_mine_esign))
        }
        moreList.add(MeCellInfo("积分商城", "score_shop", R.drawable.icon_mine_score_shop))
    }

    private fun initAdapterData() {
        initFuncDataAdapter()
        initMoreDataAdapter()
    }

    /**
     * On pad layouts the column count is the screen width divided by 83 dp, rounded, then capped
     * at funcList.size and raised to at least 4. For example, 600 px width at 166 px per column
     * gives 3.61 + 0.5 = 4.11, so 4. A 400 px width gives 2.91, so 2, raised to 4.
     */
    private fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val columnSize = min(
                (UIUtil.getDisplayMetrics(activity).widthPixels.toFloat() / UIUtil.dp2px(activity, 83f) + 0.5).toInt(),
                funcList.size
            )
            val spanCount = if (columnSize < 4) 4 else columnSize
            rv_my_func.layoutManager = GridLayoutManager(activity, spanCount)
        } else {
            rv_my_func.layoutManager = GridLayoutManager(activity, 4)
        }
    }

    /**
     * Rotation or resizing changes the width, so the span count is recomputed and the grid
     * redrawn.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
        rv_my_func.adapter?.notifyDataSetChanged()
    }

    /**
     * Runs on the main thread because every branch touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "user_info" -> {//获取用户信息
                // The cell lists are rebuilt after updateUserInfo because the esign cell depends
                // on the freshly cached authentication value. The spinner is finished here since
                // this is the reply to refreshData's user-info request.
                updateUserInfo()
                initAdapterData()
                setLayoutManager()
                rv_my_func.adapter?.notifyDataSetChanged()
                rv_my_more.adapter?.notifyDataSetChanged()
                refresh_layout?.finishRefresh()
            }
            "user_data_count" -> {
                updateUserDataCount()
            }
            "user_data_study_rank" -> {//学习排行榜，上周排名，排名变化，昨天，上周
                updateRankInfo()
            }
            "login_success",
            "logout" -> {
                // On logout, updateUserInfo only hides the switch panel and returns.
                // updateLoginStatus then hides the profile views, and the counts and rank show
                // NetDataManager's (a guest's after its logout).
                updateUserInfo()
                // updateLoginStatus runs after updateUserInfo so a guest's profile views end up
                // hidden even when cached user info remains.
                updateLoginStatus()
                updateUserDataCount()
                updateRankInfo()
                initAdapterData()
                setLayoutManager()
                rv_my_func.adapter?.notifyDataSetChanged()
                rv_my_more.adapter?.notifyDataSetChanged()
            }
        }
    }
}
