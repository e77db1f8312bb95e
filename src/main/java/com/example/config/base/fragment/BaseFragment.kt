package com.example.config.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus

/** Base of the app's fragments: RxBus delivery to its @Subscribe methods while it exists. */
open class BaseFragment : Fragment() {
    /** The layout inflated as this fragment's view; 0 when the subclass makes its view itself. */
    open fun getLayoutRes(): Int = 0

    /** Sets up the views once the view of [getLayoutRes] exists. */
    open fun initViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = getLayoutRes()
        return if (layout != 0) inflater.inflate(layout, container, false) else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getLayoutRes() != 0) initViews()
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
