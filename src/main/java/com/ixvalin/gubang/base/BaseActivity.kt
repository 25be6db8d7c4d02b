/*
 * Sets up every screen in onCreate and then hands control to the subclass through initView
 * followed by loadData. If getLayoutId returns -1, it uses a shared shell layout instead: a title
 * view, empty and error views, and a container into which the layout from getChildContentLayoutId
 * is inflated. The showDataLayout, showEmpty and showError methods switch which of those three
 * areas is visible, and they only act on screens built through the shell. A single loading dialog
 * is created on first use and reused for later calls. A touch the activity receives hides the
 * keyboard while a view has focus.
 */
package com.ixvalin.gubang.base

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.comlibrary.widght.CommonErrorView
import com.ixvalin.comlibrary.widght.CommonTileView
import com.ixvalin.comlibrary.widght.LoadingDialog
import com.ixvalin.comlibrary.widght.SlideLayout
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.MainActivity
import com.ixvalin.gubang.utils.ToastUtils
import com.jaeger.library.StatusBarUtil
import io.reactivex.disposables.Disposable

/**
 * Description: Activity 基础
 *
 */
abstract class BaseActivity : AppCompatActivity() {

    var mDisposable: Disposable? = null
    var baseEmptyLayout: CommonEmptyView? = null
    var baseErrorLayout: CommonErrorView? = null
    var layoutBaseContainer: FrameLayout? = null
    /**
     * Holds the Bundle passed to onCreate so code running after onCreate can still read restored
     * state.
     */
    var mSavedInstanceState: Bundle? = null
    var mTitleView: CommonTileView? = null
    /**
     * Null until the first showLoading call; after that the same dialog is reused and only its
     * message changes.
     */
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Any value other than -1 is passed straight to setContentView; -1 selects the shell layout
     * path.
     */
    abstract fun getLayoutId(): Int

    /**
     * Read only when getLayoutId is -1; 0 or -1 here means no child content, and then the show*
     * methods below do nothing.
     */
    open fun getChildContentLayoutId() = 0

    protected abstract fun initView()

    protected abstract fun loadData()

    /**
     * Not open, so it returns true for every subclass, and the slide check in onCreate depends
     * only on whether this is MainActivity.
     */
    fun enClickble() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightMode(this)
        mSavedInstanceState = savedInstanceState
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The when has no else, so if getLayoutId is -1 and the child id is 0 or -1, no content
        // view is set at all.
        when {
            getLayoutId() != -1 -> setContentView(getLayoutId())
            getChildContentLayoutId() != 0 && getChildContentLayoutId() != -1 -> {
                setContentView(R.layout.activty_base)
                mTitleView = findViewById(com.ixvalin.comlibrary.R.id.title_view)
                baseEmptyLayout = findViewById(com.ixvalin.comlibrary.R.id.base_empty_layout)
                baseErrorLayout = findViewById(com.ixvalin.comlibrary.R.id.base_error_layout)
                layoutBaseContainer = findViewById(R.id.layout_base_container)//childcontent
                // Clears the container so it holds only the inflated child layout.
                layoutBaseContainer?.removeAllViews()
                // Inflating with a null parent means the child root's layout_* attributes are not
                // applied; it takes the container's default params.
                layoutBaseContainer?.addView(
                    layoutInflater.inflate(
                        getChildContentLayoutId(),
                        null
                    )
                )
            }
        }
        if (enClickble() && this !is MainActivity) {
            val slidingLayout = SlideLayout(this)
            slidingLayout.bindActivity(this)
        }
        // initView runs after the content view and shell fields are set, and before loadData.
        initView()
        loadData()
    }

    //判断点击空白处键盘收缩
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only touches that no child view consumed reach this method. While a view has focus, the
        // result of hiding the keyboard is returned and super is skipped.
        if (currentFocus != null) {
            val mInputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return mInputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.onTouchEvent(event)
    }

    fun showMsg(msg: String) {
        ToastUtils.showShort(this, msg)
    }

    fun showLoading() {
        showLoading("正在加载")
    }

    fun showLoading(message: String) {
        // Does nothing on a finishing activity, so no dialog is attached to a window being torn
        // down.
        if (isFinishing) return
        if (mLoadingDialog == null) {
            // The lock is the class object, so it is shared by every BaseActivity instance, not
            // just this one.
            synchronized(BaseActivity::class.java) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = LoadingDialog(this)
                }
            }
        }
        // The message is updated on every call, but show is only called when the dialog is hidden,
        // so repeated calls do not stack dialogs.
        mLoadingDialog?.setMessage(message)
        if (mLoadingDialog?.isShowing == false) {
            mLoadingDialog?.show()
        }
    }

    /**
     * Dismisses only a visible dialog and keeps the instance for the next showLoading.
     */
    fun hideLoading() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog?.isShowing == true) {
                mLoadingDialog?.dismiss()
            }
        }
    }

    open fun showDataLayout() {
        if(isFinishing) return
        // The guard matches the one in onCreate, so screens with their own full layout are left
        // untouched.
        if (getChildContentLayoutId() != 0 && getChildContentLayoutId() != -1) {
            layoutBaseContainer?.visibility = View.VISIBLE
            baseErrorLayout?.visibility = View.GONE
            baseEmptyLayout?.visibility = View.GONE
        }
    }

    open fun showEmpty() {
        if(isFinishing) return
        if (getChildContentLayoutId() != 0 && getChildContentLayoutId() != -1) {
            layoutBaseContainer?.visibility = View.GONE
            baseErrorLayout?.visibility = View.GONE
            baseEmptyLayout?.visibility = View.VISIBLE
        }
    }

    open fun showError() {
        if(isFinishing) return
        if (getChildContentLayoutId() != 0 && getChildContentLayoutId() != -1) {
            layoutBaseContainer?.visibility = View.GONE
            baseErrorLayout?.visibility = View.VISIBLE
            baseEmptyLayout?.visibility = View.GONE
        }
    }
}
