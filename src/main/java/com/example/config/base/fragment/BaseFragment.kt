package com.example.config.base.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus

/** Base of the app's fragments: RxBus delivery to its @Subscribe methods while it exists. */
open class BaseFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }

    /** Drops the views a subclass keeps for its destroyed view. */
    open fun clearViewCache() {
    }
}
