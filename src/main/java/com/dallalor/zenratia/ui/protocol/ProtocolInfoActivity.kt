/*
 * Generic screen for a single protocol document. start puts the document key and an optional title
 * into the intent. initData shows the title in the title bar and passes the key to one
 * ProtocolFragment.
 */
package com.dallalor.zenratia.ui.protocol

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_protocol_info.*

class ProtocolInfoActivity : AppBaseActivity() {

    var id: String? = null

    private var title: String? = null

    override fun initData() {
        super.initData()
        val intent = intent
        // Without the "arg" extra, id is null and is passed on as null. The fragment's non-null
        // check then fails, and it calls finish instead of loading.
        id = intent.getStringExtra("arg")
        // A null title is passed straight to setTitle.
        title = intent.getStringExtra("arg1")
        titlebar.setTitle(title)
        val protocolFragment = ProtocolFragment()
        val args = Bundle()
        args.putString("arg", id)
        protocolFragment.arguments = args
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Uses the fl_container id from com.dallalor.core.R, not this app's R.
        fragmentTransaction.replace(com.dallalor.core.R.id.fl_container, protocolFragment, "protocol")
        fragmentTransaction.commit()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_protocol_info
    }

    companion object {
        @JvmStatic
        fun start(context: Context, id: String, title: String?) {
            val intent = Intent(context, ProtocolInfoActivity::class.java)
            intent.putExtra("arg", id)
            intent.putExtra("arg1", title)
            context.startActivity(intent)
        }
    }
}
