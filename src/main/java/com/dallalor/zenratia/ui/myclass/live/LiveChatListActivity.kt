/*
 * Shows the chat history of one live session, which is identified by the chat room id passed
 * through start. initData reads the extras, fills the header and sets up the list, then calls
 * refreshData. That call asks ClassWorkViewModel for the room's messages, which come back through
 * chatMsgHistoryLiveData. An error only switches the page to its empty state. Tapping the course
 * line opens the product detail when a product id was passed.
 */
package com.dallalor.zenratia.ui.myclass.live

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_live_chat_list.*

class LiveChatListActivity : BaseActivity(), View.OnClickListener {

    lateinit var adapter: LiveChatHistoryAdapter

    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder

    // Set from the required extra in initData and reused by every refreshData call.
    lateinit var chatRoomId: String

    var prodID: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_live_chat_list

    override fun initData() {
        super.initData()
        // start always puts this extra, and an Activity launched without it throws here.
        chatRoomId = intent.getStringExtra("chatRoomId")!!
        val title = intent.getStringExtra("liveName")
        // A missing product name becomes an empty string, so the header line still shows its fixed
        // prefix.
        val prodName = intent.getStringExtra("prodName") ?: ""
        prodID = intent.getStringExtra("prodID")

        tv_live_title.text = title
        val text = "课程来源: $prodName"
        val spannableString: SpannableString = SpannableString(text)
        // Colors from offset 5 to the end of the text in the app's main color, so the product name
        // after the prefix is highlighted.
        spannableString.setSpan(
            ForegroundColorSpan(HlsApp.mainColor)
            , 5,
            text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_course.text = spannableString

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = LiveChatHistoryAdapter()

        val divider =
            resources.getDimensionPixelSize(R.dimen.divider)
        val recyclerViewItemDecoration =
            RecyclerViewItemDecoration.Builder(mThis)
                .color(resources.getColor(R.color.divider))
                .thickness(divider)
                .create()
        recycler_view.addItemDecoration(recyclerViewItemDecoration)
        recycler_view.adapter = adapter
        // Loads the history as soon as the screen is set up, with no user action needed.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_course.setOnClickListener(this)
        classWorkViewModel.errorLiveData.observe(this, Observer {
            // Any error shows the empty state and leaves the list and the count text unchanged.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        })
        classWorkViewModel.chatMsgHistoryLiveData.observe(this, Observer { data ->
            if (data != null && data.isNotEmpty()) {
                adapter.data = data
                adapter.notifyDataSetChanged()
                // The count line is built from the number of messages received, for example 12
                // messages gives a line containing 12.
                tv_chat_number.text = "本节课共${data.size}条聊天记录"
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            } else {
                // A null or empty result shows a fixed no-records line instead of a count.
                tv_chat_number.text = "本节课没有聊天记录"
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        })
    }

    override fun refreshData() {
        super.refreshData()
        classWorkViewModel.getClassUserLiveMsgList(chatRoomId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_course -> {
                // Unlike the search screen, only null is rejected here, so an empty prodID still
                // opens the product page.
                if (prodID != null) {
                    ProductDetailActivity.start(mThis, prodID!!, false)
                }
            }
        }
    }

    companion object {
        /**
         * The extra keys here must match the ones read in initData, and prodID and prodName may be
         * null.
         */
        fun start(context: Context, chatRoomId: String, liveName: String, prodID: String?, prodName: String?) {
            val intent = Intent(context, LiveChatListActivity::class.java)
            intent.putExtra("chatRoomId", chatRoomId)
            intent.putExtra("liveName", liveName)
            intent.putExtra("prodID", prodID)
            intent.putExtra("prodName", prodName)
            context.startActivity(intent)
        }
    }

}
