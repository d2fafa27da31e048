/*
 * Renders one leaderboard tab. The first three users go into dedicated podium views, everyone from
 * fourth place on goes into a RecyclerView through StudyRankAdapter, and a bottom row shows the
 * current user. rankData and myRank are plain properties that the hosting activity fills in right
 * after constructing the fragment, and initData reads them. The current user's name and avatar
 * come from NetDataManager's cached user info.
 */
package com.dallalor.zenratia.ui.rank

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.StudyRankData
import com.dallalor.zenratia.entity.StudyRankUserInfo
import kotlinx.android.synthetic.main.fragment_study_rank_list.*

class StudyRankListFragment : AppBaseFragment() {
    var rankData : StudyRankData? = null
    var myRank : StudyRankData? = null
    private lateinit var loadPageHolder : LoadPageHolder

    override fun getLayoutResId(): Int {
        return R.layout.fragment_study_rank_list
    }

    override fun initView() {
        super.initView()
        loadPageHolder = LoadPageHolder(fl_rank_container)
    }

    override fun initData() {
        super.initData()
        // A null rankData or a null or empty list shows the empty page, and the user's own row
        // below is still filled in.
        if (rankData?.list.isNullOrEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        } else {
            rankData!!.list.apply {
                this[0].apply {
                    setRankUserInfo(this, iv_rank_head_1, tv_rank_name_1, tv_rank_learning_1)
                }
                // Podium views are filled only for positions that exist; with one or two users the
                // RecyclerView gets no adapter.
                if (this.size > 1) {
                    this[1].apply {
                        setRankUserInfo(this, iv_rank_head_2, tv_rank_name_2, tv_rank_learning_2)
                    }
                    if (this.size > 2) {
                        this[2].apply {
                            setRankUserInfo(this, iv_rank_head_3, tv_rank_name_3, tv_rank_learning_3)
                        }
                        // 第三名以内的单独显示 不放列表里了
                        val subList = subList(3, this.size)
                        val adapter = StudyRankAdapter()
                        adapter.data = subList
                        recycler_view.adapter = adapter
                    }
                }
            }
        }

        // 我
        val userInfo = NetDataManager.getUserInfoBean()!!
        var myName = userInfo.nickname
        // Name fallback order: nickname, then masked mobile, then full name, then a fixed "self"
        // label.
        if (StringUtil.isEmpty(myName)) {
            myName = userInfo.mobile
            // Masking keeps the first three characters and everything from index 7, e.g.
            // 13812345678 becomes 138****5678; values of eight characters or fewer are shown
            // unmasked.
            if (myName != null && myName.length > 8) {
                myName = myName.substring(0, 3) + "****" + myName.substring(7)
            }
            if (StringUtil.isEmpty(myName)) {
                myName = userInfo.fullname
            }
            if (StringUtil.isEmpty(myName)) {
                myName = "自己"
            }
        }
        tv_rank_name_mine.text = myName
        ImgLoader.displayWithPlaceholder(activity as Context, userInfo.avatar, iv_rank_head_mine,
            R.drawable.head_default)

        // With no matching rank entry, the sort and learning views keep their layout defaults. An
        // entry with empty learning is shown as not ranked and not started.
        if (myRank != null) {
            if (myRank?.learning.isNullOrEmpty()) {
                tv_rank_sort_mine.text = "暂无排名"
                tv_rank_learning_mine.text = "未开始学习"
            } else {
                tv_rank_sort_mine.text = myRank!!.sort + "名"
                tv_rank_learning_mine.text = myRank!!.learning
            }
        }
    }

    // Fills one podium slot: loads the avatar with the default head placeholder and sets the name
    // and learning text.
    fun setRankUserInfo(info: StudyRankUserInfo, imageView: ImageView, tvName: TextView, tvLearn: TextView) {
        ImgLoader.displayWithPlaceholder(activity as Context, info.avatar, imageView, R.drawable.head_default)
        tvName.text = info.nickname
        tvLearn.text = info.learning
    }
}
