/*
 * Hosts a NewsListFragment in search mode and forwards the text typed into et_input to it.
 * Pressing the search button or the keyboard's search action both call search(), which trims the
 * input, checks it and then calls the fragment's search, so the fragment reloads its first page
 * with that key.
 */
package com.dallalor.zenratia.ui.news

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentTransaction
import com.dallalor.core.R
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_search_news.*

class NewsSearchActivity : AppBaseActivity() {

    var newsFragment: NewsListFragment? = null

    override fun initData() {
        super.initData()
        newsFragment = NewsListFragment()
        // The flag is set before the transaction commits, so the fragment's initData skips its
        // initial unfiltered load.
        newsFragment?.isSearch = true
        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.rl_container, newsFragment!!, "news")
        fragmentTransaction.commit()
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        et_input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               search()
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            false
        }
    }

    override fun getLayoutResId(): Int {
        return com.dallalor.zenratia.R.layout.activity_search_news
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            com.zenratia.A6072114656807.R.id.tv_search -> {
                search()
            }
            else -> {
            }
        }
    }

    private fun search() {
        val key = et_input.text.toString().trim()
        // Blank input and input rejected by SystemUtil.containsEmoji are ignored, and the keyboard
        // stays open for them. The keyboard is hidden only after a key is sent to the fragment.
        if (key.isNotEmpty() && !SystemUtil.containsEmoji(
                key, "含有非法字符"
            )
        ) {
            newsFragment?.search(key)
            //隐藏键盘
            KeyBoardUtil.hideKeyBoard(mThis as Activity?)
        }
    }
}
