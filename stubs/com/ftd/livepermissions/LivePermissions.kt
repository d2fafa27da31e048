// Stand-in for LivePermissions (com.ftd.livepermissions), not served by any registry here: asks for runtime
// permissions through a headless fragment and posts the outcome, read from the real Android permission
// state, as LiveData.
package com.ftd.livepermissions

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class LivePermissions private constructor(private val fragmentManager: () -> FragmentManager) {

    constructor(activity: AppCompatActivity) : this({ activity.supportFragmentManager })
    constructor(fragment: Fragment) : this({ fragment.childFragmentManager })

    fun request(vararg permissions: String): LiveData<PermissionResult> = requestArray(arrayOf(*permissions))

    @JvmName("requestArrayVararg")
    fun requestArray(vararg permissions: String): LiveData<PermissionResult> = requestArray(arrayOf(*permissions))

    fun requestArray(permissions: Array<String>): LiveData<PermissionResult> {
        val fm = fragmentManager()
        val fragment = (fm.findFragmentByTag(TAG) as? PermissionFragment) ?: PermissionFragment().also {
            fm.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
        }
        return fragment.request(permissions)
    }

    class PermissionFragment : Fragment() {
        private var liveData: MutableLiveData<PermissionResult>? = null

        fun request(permissions: Array<String>): LiveData<PermissionResult> {
            val data = MutableLiveData<PermissionResult>()
            val ctx = requireContext()
            if (permissions.all { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }) {
                data.value = PermissionResult.Grant
            } else {
                liveData = data
                @Suppress("DEPRECATION")
                requestPermissions(permissions, REQUEST_CODE)
            }
            return data
        }

        @Deprecated("Fragment API")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val data = liveData ?: return
            liveData = null
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            data.value = when {
                permissions.isEmpty() -> PermissionResult.Deny(arrayOf())
                denied.isEmpty() -> PermissionResult.Grant
                denied.any { shouldShowRequestPermissionRationale(it) } -> PermissionResult.Rationale(denied.toTypedArray())
                else -> PermissionResult.Deny(denied.toTypedArray())
            }
        }
    }

    private companion object {
        const val TAG = "LivePermissions"
        const val REQUEST_CODE = 0x5E7
    }
}
