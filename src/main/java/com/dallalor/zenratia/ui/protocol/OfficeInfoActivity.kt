/*
 * Hosts one ProtocolFragment that loads the document named by the fixed key. padHCenter is set so
 * that the content gets side padding on pad layouts in landscape. A tap on ll_service is handed to
 * AppUtil.gotoService.
 */
package com.dallalor.zenratia.ui.protocol

import android.os.Bundle
import android.view.View
import com.dallalor.core.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.activity_office_info.*

class OfficeInfoActivity : AppBaseActivity() {

    override fun initData() {
        super.initData()
        val protocolFragment = ProtocolFragment()
        val args = Bundle()
        args.putString("arg", "P20230630e72c32")
        args.putBoolean("padHCenter", true)
        protocolFragment.arguments = args
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The container id comes from com.dallalor.core.R, while the layout comes from this app's R.
        fragmentTransaction.replace(R.id.fl_container, protocolFragment, "office")
        fragmentTransaction.commit()
    }

    override fun getLayoutResId(): Int {
        return com.dallalor.zenratia.R.layout.activity_office_info
    }

    override fun bindEvent() {
        super.bindEvent()
        // The activity itself is the listener, so taps arrive in the onClick below.
        ll_service.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // super runs first so that the base class still handles its own views before the service
        // check.
        super.onClick(v)
        if (v?.id == com.dallalor.zenratia.R.id.ll_service) {
            AppUtil.gotoService()
        }
    }
}
