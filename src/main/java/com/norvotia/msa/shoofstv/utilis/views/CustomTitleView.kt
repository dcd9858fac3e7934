/*
 * Supplies leanback with a custom title bar built from header_view. The search orb is wired
 * through a TitleViewAdapter, and badge and title text are ignored. At construction the
 * favourites, "more" and TV buttons get click handlers. The TV and favourites buttons are shown
 * only when Opener.isSubscriped() is true. An RxBus subscription restores the favourites icon's
 * focusability on each LoginStatusChanged event. That subscription is held in disposable and
 * disposed in onDetachedFromWindow. focusSearch keeps left and right navigation inside this bar
 * where a next-focus id allows it.
 */
package com.norvotia.msa.shoofstv.utilis.views

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.TitleViewAdapter

import com.norvotia.msa.sc.core.LoginSingelton
import com.norvotia.msa.sc.core.etx.hide
import com.norvotia.msa.sc.core.etx.setSafeOnClickListener
import com.norvotia.msa.sc.core.etx.show
import com.norvotia.msa.sc.core.utils.RxActions
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.R
import com.norvotia.msa.shoofstv.utilis.Opener
import com.norvotia.msa.shoofstv.utilis.pojos.SeeALLTYPE
import com.norvotia.msa.shoofstv.utilis.pojos.SeeAllData
import com.norvotia.msa.shoofstv.videogrid.VideoGridExampleActivity

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import timber.log.Timber

/**
 * Title bar with the search affordance plus favourites, "more" and TV shortcuts.
 */
class CustomTitleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), TitleViewAdapter.Provider {

    /**
     * Built at the end of init and returned unchanged by getTitleViewAdapter.
     */
    private val mTitleViewAdapter: TitleViewAdapter
    /**
     * The single view that the adapter hands to leanback as the search affordance and that
     * receives its click listener.
     */
    private val mSearchOrbView: View
    /**
     * The bus subscription, disposed when the view leaves its window.
     */
    var disposable: Disposable? = null


    init {
        val root = LayoutInflater.from(context).inflate(R.layout.header_view, this)
        mSearchOrbView = root.findViewById(R.id.search_orb)

        val favIcon = findViewById<AppCompatImageView>(R.id.favs_icon)
        favIcon?.setSafeOnClickListener {
            // A user who is not logged in is sent to login instead of the favourites grid.
            if (!LoginSingelton.isLoggedIn()) {
                LoginSingelton.openLogin(context)
            } else {
                val intent = Intent(context, VideoGridExampleActivity::class.java)
                // The OPEN_FAVS request is stored in the shared Opener field before startActivity,
                // so it is in place when the grid activity starts.
                Opener.seeallData = SeeAllData(SeeALLTYPE.OPEN_FAVS, "")
                context.startActivity(intent)
            }
        }
        val moreIcon = findViewById<AppCompatImageView>(R.id.more_icon)
        moreIcon?.setSafeOnClickListener {
            // The "more" button only posts an event on RxBus; it does not scroll anything itself.
            RxBus.send(RxActions.scrollToMoreSec)
        }

        // Visibility is decided once, here. Nothing in this class updates it if the subscription
        // status changes later.
        if (Opener.isSubscriped()) {
            findViewById<ConstraintLayout>(R.id.tvcontainerbtn)?.setSafeOnClickListener {

                Opener.openTvMainScreen(context)
            }
            findViewById<ConstraintLayout>(R.id.tvcontainerbtn)?.show()
            findViewById<AppCompatImageView>(R.id.favs_icon)?.show()
        } else {
            findViewById<ConstraintLayout>(R.id.tvcontainerbtn)?.hide()
            findViewById<AppCompatImageView>(R.id.favs_icon)?.hide()
        }


        Timber.e("Custom Title ${Opener.isSubscriped()} ${findViewById<ConstraintLayout>(R.id.tvcontainerbtn)?.visibility}")

        resetFavIcon()
        disposable = RxBus.toObservable()
                .subscribe(object : Consumer<Any> {
                    override fun accept(data: Any) {
                        // The try/catch keeps a failure inside the handler from reaching the
                        // stream, so the subscription stays active.
                        try {
                            if (RxActions.LoginStatusChanged == data) {
                                resetFavIcon()

                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })


        // The adapter is built last, after the search orb has been found, because each of its
        // methods uses mSearchOrbView.
        mTitleViewAdapter = object: TitleViewAdapter() {

            override fun getSearchAffordanceView(): View {
                return mSearchOrbView
            }

            override fun setOnSearchClickedListener(listener: View.OnClickListener) {
                mSearchOrbView.setOnClickListener(listener)
            }

            override fun updateComponentsVisibility(flags: Int) {
                // This is a bitmask test. Any flags value with the SEARCH_VIEW_VISIBLE bit set
                // shows the orb. Otherwise it becomes INVISIBLE, which keeps its layout space.
                mSearchOrbView.visibility = if (flags and SEARCH_VIEW_VISIBLE == SEARCH_VIEW_VISIBLE) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }

            // Badge and title are not rendered by this header, so these calls do nothing.
            override fun setBadgeDrawable(drawable: Drawable?) {
            }

            override fun setTitle(titleText: CharSequence?) {
            }
        }
    }

    /**
     * The view is looked up afresh on each call, and a missing favs_icon is skipped.
     */
    private fun resetFavIcon() {
        findViewById<AppCompatImageView>(R.id.favs_icon)?.isFocusable = true
        findViewById<AppCompatImageView>(R.id.favs_icon)?.isFocusableInTouchMode = true

    }

    override fun getTitleViewAdapter(): TitleViewAdapter {
        return mTitleViewAdapter
    }

    override fun onDetachedFromWindow() {
        // Without this, the RxBus subscription would keep a reference to this view after it leaves
        // the window.
        disposable?.dispose()
        super.onDetachedFromWindow()
    }

    /**
     * For left and right, an explicit nextFocusLeft/Right id is honoured only if that view lies
     * inside this title view and is focusable. Otherwise, and for up and down, the default search
     * runs; it gives null when no view lies in that direction.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        Log.e("focusSearchLL","${focused?.id} --- $direction")
        val focusedView: View? = when (direction) {
            FOCUS_LEFT, FOCUS_RIGHT -> {
                // Only left and right reach this inner when, so its else branch gives NO_ID.
                val nextId: Int = when (direction) {
                    FOCUS_LEFT -> focused?.nextFocusLeftId ?: View.NO_ID
                    FOCUS_RIGHT -> focused?.nextFocusRightId ?: View.NO_ID
                    else -> View.NO_ID
                }

                if (nextId != View.NO_ID) {
                    // findViewById searches only this view's subtree, so an id outside the title
                    // bar yields null and falls through to the default search.
                    findViewById(nextId)
                } else {
                    null
                }
            }
            else -> null
        }

        return if (focusedView != null && focusedView.isFocusable) {
            focusedView
        } else {
            super.focusSearch(focused, direction)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false never steals touches, so every touch goes on to the child buttons.
        return false
    }


}
