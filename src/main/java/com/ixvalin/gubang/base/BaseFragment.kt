/*
 * Base for screens built from a layout id. The view is inflated from getLayoutId(), and once it
 * exists initView() and then initData() run, in that order. Requests held in mDisposables are
 * dropped when the view is destroyed. It also offers a toast helper and one reusable loading
 * dialog per fragment.
 */
package com.ixvalin.gubang.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvalin.comlibrary.widght.LoadingDialog
import com.ixvalin.gubang.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * Description: Fragment 基础
 *
 */
abstract class BaseFragment : Fragment() {
    private var mLoadingDialog: LoadingDialog? = null

    /** Requests whose answers update this view; disposed with the view, and initData() asks again for a new one. */
    val mDisposables = CompositeDisposable()

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onDestroyView() {
        // clear() rather than dispose() leaves the composite open, so requests added after the
        // view is recreated are still tracked.
        mDisposables.clear()
        super.onDestroyView()
    }

    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
    }

    fun showMsg(msg: String) {
        ToastUtils.showShort(activity, msg)
    }

    fun showLoading() {
        if (activity == null || activity!!.isFinishing) return
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(activity!!)
        }
        mLoadingDialog?.setMessage("正在加载")
        if (mLoadingDialog?.isShowing == false) {
            mLoadingDialog?.show()
        }
    }

    fun hideLoading() {
        if (mLoadingDialog?.isShowing == true) {
            mLoadingDialog?.dismiss()
        }
    }
}
