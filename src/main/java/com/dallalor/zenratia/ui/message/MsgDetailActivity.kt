/*
 * Shows one message's detail page: it reads the message ID from the intent extra "arg", asks
 * UserViewModel for the detail, and renders the time, title and HTML body in a WebView. initData
 * must assign ID and loadPageHolder before calling refreshData, since refreshData uses both.
 * Results come back through the LiveData observers registered in bindEvent, which move the load
 * page to success, empty or error.
 */
package com.dallalor.zenratia.ui.message

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.MessageEntity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_message_detail.*

class MsgDetailActivity : AppBaseActivity() {
    // Wraps fl_container and switches it between loading, empty, error and success states.
    private lateinit var loadPageHolder: LoadPageHolder

    // Created on first access; ViewModelProvider(this) scopes the ViewModel to this activity.
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(
            UserViewModel::class.java
        )
    }
    // Assigned only by the detail observer; fillData reads it through safe calls, so null fields
    // leave the texts empty.
    var msgEntity: MessageEntity? = null
    lateinit var ID: String

    companion object {
        var smsgEntity: MessageEntity? = null
        /**
         * The ID goes in under "arg", and initData reads it back with !!. Starting this activity
         * without that extra throws there.
         */
        fun start(context: Context, ID: String) {
            val intent = Intent(context, MsgDetailActivity::class.java)
            intent.putExtra("arg", ID)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_message_detail
    }

    override fun initData() {
        super.initData()
        ID = intent.getStringExtra("arg")!!
        loadPageHolder = LoadPageHolder(fl_container)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // errorLiveData can carry errors from other requests; only those typed "getMessageDetail"
        // affect this page.
        userViewModel.errorLiveData.observe(this) {
            if ("getMessageDetail" == it.type) {
                showEmptyOrError(loadPageHolder, it)
            }
        }
        // A null detail is shown as the empty state, not as an error.
        userViewModel.msgDetailLiveData.observe(this) {
            if (it != null) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                msgEntity = it
                fillData()
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // Shows the loading state first; the request result arrives later through the observers.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getMessageDetail(ID)

    }

    fun fillData() {
        tv_msg_time.text = msgEntity?.msgTime
        tv_msg_title.text = msgEntity?.msgTitle
        // Runs on every fillData call, so each delivered detail reconfigures the WebView before
        // loading.
        AppUtil.setWebView(web_view)
        // Consuming long clicks and marking the view not long-clickable stops the WebView's
        // default long-press handling.
        web_view.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        web_view.isLongClickable = false
        // Loaded with a null base URL; the HTML comes from getPaperHtmlData applied to msgContent,
        // which may be null.
        web_view.loadDataWithBaseURL(
            null,
            AppUtil.getPaperHtmlData(msgEntity?.msgContent),
            "text/html",
            "utf-8",
            null
        )
    }
}
