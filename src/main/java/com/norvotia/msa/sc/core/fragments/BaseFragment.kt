/*
 * Gives screens a shared frame. Subclasses supply a toolbar container and a MultiStateLayout, and
 * the base class switches that layout between content, loading and error on the UI thread. It also
 * shows or hides the toolbar and wires the error view's retry button to onRetryClicked.
 * onViewCreated must run before the first error state, so the listener exists when the error view
 * is built. When the view is destroyed, the shared Job is cancelled and the disposables are
 * cleared.
 */
package com.norvotia.msa.sc.core.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import cn.refactor.multistatelayout.MultiStateLayout
import cn.refactor.multistatelayout.OnStateViewCreatedListener
import com.norvotia.msa.sc.core.R
import com.norvotia.msa.sc.core.etx.hideKeyboard
import com.norvotia.msa.sc.core.etx.setSafeOnClickListener
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import timber.log.Timber

abstract class BaseFragment : Fragment() {
    /**
     * Both scopes below share this Job, so cancelling it stops coroutines launched in either one.
     */
    val job = Job()
    val ioScope = CoroutineScope(Dispatchers.IO + job)
    val uiScope = CoroutineScope(Dispatchers.Main + job)
    abstract fun toolbarContiner(): View?
    open fun title(): TextView? = null
    fun backBtn(): ImageView? = null
    open fun customTitle(): String? = null
    abstract fun multiState(): MultiStateLayout?
    abstract fun hasActionBar(): Boolean
    open fun onBackPressed() {}
    open fun CastIsConnected() {}
    open fun dismissFrag() {}
    abstract fun onRetryClicked()

    /**
     * With no activity the block never runs; the state check skips setting a state that is already
     * current.
     */
    open fun showContent() {
        activity?.runOnUiThread {
            // 0 is the content state
            if (multiState()?.state != 0)
                multiState()?.state = 0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job.cancel()
        // Unlike dispose, clear leaves the container usable for later subscriptions.
        compositeDisposable.clear()
    }

    fun showLoading() {
        activity?.runOnUiThread {
            // 2 is the loading state
            multiState()?.state = 2
        }
    }

    fun showError(e: Throwable? = null) {
        // The log records whether the activity or the layout was missing, since either one makes
        // the state change below do nothing.
        Timber.e("showError " + e + " " + (activity == null) + " " + (multiState() == null))

        activity?.runOnUiThread {
            // 3 is the error state
            multiState()?.state = 3
            // With no throwable, the text falls back to the connection_error string.
            multiState()?.errorView?.findViewById<TextView>(R.id.reasoonTV)?.text =
                e?.localizedMessage ?: getString(R.string.connection_error)
        }
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setCustomActionBar()
        if (hasActionBar()) {
            // A clickable, focusable root takes touches itself instead of passing them to views
            // beneath it.
            view.isClickable = true
            view.isLongClickable = true
            view.isFocusableInTouchMode = true
        }


        multiState()?.setOnStateViewCreatedListener(object : OnStateViewCreatedListener {
            override fun onViewCreated(view: View?, state: Int) {
                // wire the retry button once the error view exists
                if (state == 3 && view != null) {
                    view.findViewById<TextView>(R.id.retry_btn)?.setOnClickListener {
                        onRetryClicked()
                    }
                }
            }
        })
    }

    fun setCustomActionBar()
    {
        // findNavController throws when no navigation host holds the fragment; the exception is
        // only printed, and the toolbar is left as it was.
        try {
            if (hasActionBar()) {
                toolbarContiner()?.visibility = View.VISIBLE
                // The title comes from customTitle first, then the current destination's label,
                // then an empty string.
                title()?.text =
                    customTitle() ?: findNavController().currentDestination?.label ?: ""

                backBtn()?.setSafeOnClickListener {
                    findNavController().navigateUp()
                }


            } else
                toolbarContiner()?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    val compositeDisposable = CompositeDisposable()
}
