/*
 * Runs a product search screen where a text box and a tag list of past queries sit above an
 * embedded ProdCenterFragment that performs the searches. History loaded from shared preferences
 * as a JSON list is kept twice: as a display list (newest first) and as an insertion-ordered set
 * (oldest first). Searches and deletions change both, and onDestroy saves the set. When the screen
 * opens with a keyword, the input is hidden and that keyword drives every search. Back and search
 * presses first let the fragment close its pop-up window.
 */
package com.dallalor.zenratia.ui.product.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.ui.product.ProdCenterFragment
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.activity_search_prod.*

import java.util.Collections
import java.util.LinkedHashSet

class SearchProdActivity : AppBaseActivity() {
    /**
     * Preference key for the history JSON; maxHistory caps the stored entries, but the cap is
     * applied only when history is loaded.
     */
    val searchKey = "searchKey"
    val maxHistory = 30

    companion object {
        fun start(context: Context, keyword: String?) {
            val intent = Intent(context, SearchProdActivity::class.java)
            // A null or empty keyword is not passed, so mKeyword stays null and the normal input
            // is shown.
            if (!keyword.isNullOrEmpty()) intent.putExtra("arg", keyword)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    var mKeyword: String? = null
    var tags: ArrayList<String>? = null
    lateinit var productFragment: ProdCenterFragment
    var tagAdapter: SearchHistoryTagAdapter? = null
    var historySet: LinkedHashSet<String>? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_prod
    }

    override fun initData() {
        super.initData()
        mKeyword = intent.getStringExtra("arg")
        val string = SharePreferencesUtil.getString(searchKey)
        if (!StringUtil.isEmpty(string)) {
            tags = JsonParse.jsonString2List(string, String::class.java)
            if (!ListUtil.isEmpty(tags)) {
                // Stored order is oldest first, so dropping index 0 keeps the newest 30; for
                // example, 32 stored entries lose their first two.
                while (tags!!.size > maxHistory) {
                    tags!!.removeAt(0)
                }
                // The set is built before the reverse, so it keeps oldest-first order for saving
                // while tags turns newest first for display.
                historySet = LinkedHashSet(tags)
                Collections.reverse(tags)
                findViewById<View>(R.id.iv_delete).visibility = View.VISIBLE
                findViewById<View>(R.id.tv_history).visibility = View.VISIBLE
            }
        }
        // The adapter and search use tags with !!, so it must not stay null.
        if (tags == null) tags = arrayListOf()
        tagAdapter = SearchHistoryTagAdapter(mThis, tags, object : SearchHistoryTagAdapter.TagClickListener {
            override fun onClick(str: String) {
                et_input.setText(str)
                search()
                group_history.visibility = View.GONE
            }

            override fun onLongClick(str: String) {
                IDialog.getInstance().showChooseDialog(mThis, null, "确认删除该记录?", true) { what ->
                    if (IDialog.YES == what) {
                        // The entry leaves both the display list and the set that onDestroy saves.
                        tags!!.remove(str)
                        historySet!!.remove(str)
                        tagAdapter?.notifyDataChanged()
                        if (null == historySet || historySet!!.isEmpty()) {
                            findViewById<View>(R.id.tv_history).visibility = View.INVISIBLE
                            findViewById<View>(R.id.iv_delete).visibility = View.INVISIBLE
                        }
                    }
                }
            }
        })

        tag_history.adapter = tagAdapter
        productFragment = ProdCenterFragment()
        productFragment.hideTitle = true
        supportFragmentManager.beginTransaction()
                .add(R.id.fl_fragment_container, productFragment)
                .commit()
        if (!mKeyword.isNullOrEmpty()) {
            et_input.visibility = View.INVISIBLE
            tv_search.visibility = View.INVISIBLE
            group_history.visibility = View.GONE
            // commit() only schedules the fragment transaction, so the search runs 500 ms later on
            // the app handler; if that handler is null, no search starts.
            HlsApp.instance.mHandler?.postDelayed({ search() }, 500)
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_delete.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        et_input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            // Returning false leaves the editor's default action handling in place.
            false
        }
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit reaches the fragment, not only submitted searches.
                productFragment.setKeyword(et_input.text.toString().trim())
            }
        })
    }

    //开始搜索
    fun search() {
        // A launch keyword always overrides the typed text.
        val keyword: String? = if (!mKeyword.isNullOrEmpty()) mKeyword else et_input.text.toString().trim()
        if (SystemUtil.containsEmoji(keyword, "含有非法字符"))
            return
        if (!keyword.isNullOrEmpty()) {
            group_history.visibility = View.GONE
            if (historySet == null) {
                historySet = LinkedHashSet()
            } else {
                // Removing then re-adding moves a repeated keyword to the end of the set and the
                // front of tags; for example, set [a,b,c] with tags [c,b,a] becomes set [b,c,a]
                // with tags [a,c,b] after searching a.
                historySet!!.remove(keyword)
            }
            tags!!.remove(keyword)
            tags!!.add(0, keyword)
            historySet!!.add(keyword)
            productFragment.search(keyword)
            KeyBoardUtil.hideKeyBoard(mThis)
        } else {
            // While history is showing, an empty query is rejected; otherwise the fragment runs an
            // unfiltered search.
            if (group_history.visibility == View.VISIBLE) {
                ToastUtil.showToastShort("请输入搜索内容")
            } else productFragment.search(null)// 全部
            KeyBoardUtil.hideKeyBoard(mThis)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_delete -> {
                IDialog.getInstance().showChooseDialog(mThis, null, "清空搜索历史？", true) { what ->
                    if (what == IDialog.YES) {
                        // With the set also emptied, onDestroy removes the key instead of saving.
                        SharePreferencesUtil.saveString(searchKey, "")
                        historySet?.clear()
                        findViewById<View>(R.id.iv_delete).visibility = View.INVISIBLE
                        findViewById<View>(R.id.tv_history).visibility = View.INVISIBLE
                        tags?.clear()
                        tagAdapter?.notifyDataChanged()
                    }
                }
            }
            R.id.tv_search -> {
                // If the fragment closes an open pop-up, the tap does nothing else.
                if (productFragment.processPopWnd()) return
                search()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing is written when no history was loaded and no search ran.
        if (null != historySet) {
            if (historySet!!.isEmpty())
                SharePreferencesUtil.removeKey(searchKey) else
                SharePreferencesUtil.saveString(searchKey, JsonParse.toJson(historySet))
        }
    }

    override fun onBackPressed() {
        if (productFragment.processPopWnd()) return
        super.onBackPressed()
    }
}
