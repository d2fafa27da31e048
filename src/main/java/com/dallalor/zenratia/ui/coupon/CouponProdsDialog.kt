/*
 * Shows the products in prods in a translucent dialog. Tapping tv_ex_prods runs okLis and then
 * closes the dialog, while tapping the dialog_root background only closes it.
 */
package com.dallalor.zenratia.ui.coupon

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdSpecEntity
import kotlinx.android.synthetic.main.dialog_coupon_prod.*

class CouponProdsDialog(var activity: Activity, var prods: ArrayList<ProdSpecEntity>, var okLis: ()->Unit
) :
    Dialog(activity, R.style.translucentDialog), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_coupon_prod)
        tv_ex_prods.setOnClickListener(this)
        dialog_root.setOnClickListener(this)

        val adapter = CouponProdAdapter()
        adapter.data = prods
        recycler_view.adapter = adapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ex_prods -> {
               // okLis runs before dismiss, so the callback executes while the dialog is still
               // showing.
               okLis.invoke()
                dismiss()
            }

            R.id.dialog_root -> {
                dismiss()
            }
        }
    }

}
