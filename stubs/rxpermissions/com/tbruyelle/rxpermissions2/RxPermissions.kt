// Stands in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions): runtime permissions as
// an Observable<Boolean>. When every permission is already held it emits true at once; otherwise a
// headless fragment asks for them (Fragment.requestPermissions) and, when the answer comes back,
// emits whether all of them are now held (read again with ContextCompat.checkSelfPermission).
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions private constructor(
    private val context: () -> Context,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED

    /** Emits once: true when all [permissions] are granted, false otherwise; asks for the missing ones. */
    fun request(vararg permissions: String): Observable<Boolean> {
        require(permissions.isNotEmpty()) { "RxPermissions.request requires at least one input permission" }
        val perms = arrayOf(*permissions)
        return Observable.defer {
            if (perms.all { isGranted(it) }) {
                Observable.just(true)
            } else {
                headless().ask(perms).map { perms.all { p -> isGranted(p) } }
            }
        }
    }

    private fun headless(): RxPermissionsFragment {
        val fm = fragmentManager()
        (fm.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        val fragment = RxPermissionsFragment()
        fm.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
