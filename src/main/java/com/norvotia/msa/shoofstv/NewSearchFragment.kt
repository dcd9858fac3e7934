/*
 * A TV search screen that loads paged movie results for a shared filter object. The keyword comes
 * from the edit box, from a speech recognizer, or from a whole new filter posted on the RxBus.
 * Each source writes into `filter` and then calls `viewModel.reload()`. The view model and
 * `FilterLayout` read `filter` through lambdas, so they see the current object. The view model's
 * paged list feeds the adapter of a one-row horizontal grid, and its `State` LiveData drives which
 * of the loading, error, empty and content views are visible.
 */
package com.norvotia.msa.shoofstv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.SearchEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration

import cn.refactor.multistatelayout.MultiStateLayout

import com.norvotia.msa.sc.core.etx.hideKeyboard
import com.norvotia.msa.sc.core.networking.createFactory
import com.norvotia.msa.sc.core.pojos.pojos.GetMoviesPojo
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Movie
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.State
import com.norvotia.msa.sc.core.pojos.pojos.api_objects.retrofit.search_movies.SearchMoviesListViewModel
import com.norvotia.msa.sc.core.utils.GlideApp
import com.norvotia.msa.sc.core.utils.RxBus
import com.norvotia.msa.shoofstv.fav_screen.generic_modelview_movies.GenericReqListAdapterMovies
import com.norvotia.msa.shoofstv.filters.FilterLayout
import com.norvotia.msa.shoofstv.utilis.OnViewSelected
import com.norvotia.msa.shoofstv.utilis.setXDrawable
import com.norvotia.msa.shoofstv.utilis.TvFocusScaler

import io.reactivex.disposables.Disposable

/**
 * Every view lookup here goes through `requireView()`, which throws while the fragment has no
 * view, so all helpers must run only between `onViewCreated` and `onDestroyView`.
 */
class NewSearchFragment : Fragment() {

    /**
     * The speech intent is started with this code, and `onActivityResult` only reads results that
     * come back with the same code.
     */
    private var SPEECH_REQUEST_CODE = 0


    private var moviesAdapter: GenericReqListAdapterMovies? = null


    /**
     * This holds the bus subscription made in `onViewCreated`.
     */
    var disposable: Disposable? = null
    private var viewModel: SearchMoviesListViewModel? = null
    /**
     * This is the `MultiStateLayout` state last applied, starting at content (0), so `setState`
     * runs only when the state actually changes.
     */
    private var oldState: Int = 0
    /**
     * This is set by `search()` and cleared by the first list that arrives afterwards, so an empty
     * list produces the no-results message only right after a new search.
     */
    private var isNewSearch = true
    // speech recognition language tags
    val lar: String = "ar-EG"
    val len: String = "en-US"

    /**
     * The object is replaced wholesale by bus events and has its keyword changed in place by
     * `search()`. Readers hold a lambda rather than the object, so both kinds of change reach
     * them.
     */
    private var filter: GetMoviesPojo = GetMoviesPojo(0, 0)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.voice_search_btn)?.setXDrawable(
            R.drawable.ic_google_mic
        )
        requireView().findViewById<ImageButton>(R.id.voice_search_btn_ar)?.setXDrawable(
            R.drawable.ic_google_mic_ar
        )
        requireView().findViewById<MultiStateLayout>(R.id.search_multi_state)
            ?.setOnStateViewCreatedListener { view, state ->
                // 4 is the error state set by dealwithVisibility
                if (state == 4)
                    requireView().findViewById<TextView>(R.id.retry_btn)?.setOnClickListener {
                        viewModel?.retry()
                    }
            }

        // The filter section gets a lambda instead of the object, so after the bus swaps `filter`
        // it still reads the current one.
        requireView().findViewById<FilterLayout>(R.id.filterSec)?.init(null, { filter })
        // Any GetMoviesPojo posted on the bus replaces the whole filter and reloads. Passing null
        // to search keeps that object's own keyword rather than the typed text. The subscription
        // is released in onDestroyView.
        disposable = RxBus.toObservable()
            .subscribe { o ->
                if (o is GetMoviesPojo) {
                    filter = o
                    search(null)
                    requireView().findViewById<FilterLayout>(R.id.filterSec)?.refresh()
                }
            }

        // `initMV` runs before `setSearchListeners`, which creates `moviesAdapter`, so the list
        // observer guards the adapter with `?.`.
        initMV()

        setSearchListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops bus events from reaching `search()` and `requireView()` after the
        // view is gone, where `requireView()` would throw.
        disposable?.dispose()
    }


    fun initMV() {
        // The factory is only used when no `SearchMoviesListViewModel` exists yet for this
        // fragment; otherwise ViewModelProvider returns the existing one.
        val factory = SearchMoviesListViewModel({ filter }).createFactory()
        viewModel =
            ViewModelProvider(
                this,
                factory
            )
                .get(SearchMoviesListViewModel::class.java)


        // Both observers are tied to `viewLifecycleOwner`, so they are removed when the view is
        // destroyed and re-added by the next `onViewCreated`.
        viewModel?.newsList?.observe(viewLifecycleOwner,
            Observer<PagedList<Movie>> { list ->
                if (list.size == 0 && isNewSearch) {
                    showEmpty()
                }
                moviesAdapter?.submitList(list)
                isNewSearch = false
            })


        viewModel?.state?.observe(viewLifecycleOwner, Observer {
            Log.e("mama", "search state changed $it")
            // An `Empty` state also writes the message, covering empty results that arrive when
            // `isNewSearch` is already false.
            it?.takeIf { it == State.Empty }
                ?.let {
                    showEmpty()
                }
            // This runs for every state, including null, which maps to the content layout with the
            // grid and label gone.
            dealwithVisibility(it)
        })
    }

    /**
     * A null argument keeps the current keyword, while any string, even an empty one, replaces it.
     */
    fun search(it: String?) {
        Log.e("serch it", "OkHttp before $it $filter")
        isNewSearch = true
        it?.let {
            filter.keyword = it
        }
        // The keyword is written before `reload`, so anything that reads the filter through the
        // lambda from this point on sees the new value.
        viewModel?.reload()
    }

    private fun dealwithVisibility(it: State?) {
        // multi state layout: 4 shows the error view, 0 the content
        val currentState = when (it) {
            State.ERROR -> 4
            else -> 0
        }
        if (oldState != currentState) {
            requireView().findViewById<MultiStateLayout>(R.id.search_multi_state)
                ?.setState(currentState)
            oldState = currentState
        }
        // As traced for two states: `LOADING` gives a visible loader, a visible grid, a gone label
        // and a visible group. `HideAll` gives an invisible loader, a gone grid, a gone label and
        // a gone group.
        requireView().findViewById<View>(R.id.loadingView)?.visibility =
            (if (it == State.LOADING) View.VISIBLE else View.INVISIBLE)

        requireView().findViewById<HorizontalGridView>(R.id.search_rv)?.visibility =
            (if (it == State.DONE || it == State.LOADING) View.VISIBLE else View.GONE)

        requireView().findViewById<TextView>(R.id.search_label)?.visibility =
            (if (it == State.Empty) View.VISIBLE else View.GONE)
        requireView().findViewById<Group>(R.id.group)?.visibility =
            (if (it == State.HideAll) View.GONE else View.VISIBLE)
    }

    private fun showEmpty() {
        // The message is a fixed prefix followed by the keyword as it is at the time of the call.
        requireView().findViewById<TextView>(R.id.search_label)?.text =
            "لاتوجد نتائج بحث لـ" + filter.keyword
    }


    /**
     * The item the adapter reports is passed to the host's `setNewBG` only when the host is a
     * `BaseActivity`; otherwise the call is skipped.
     */
    private val bgListener = object : OnViewSelected {
        override fun onViewSelectedTick(item: Any?) {
            (activity as? BaseActivity)?.setNewBG(item)
        }
    }

    /**
     * The same language tag is put into several recognizer extras, and the recognizer's reply
     * arrives in `onActivityResult`.
     */
    private fun displaySpeechRecognizer(language: String) {
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                language
            )// <-- here must be smthng like "ar-AR" or "en-US"
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language)
            intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, language)
            intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, language)
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, requireContext().packageName)
            intent.putExtra(RecognizerIntent.EXTRA_RESULTS, language)

            // If no activity can handle the intent, this throws before `HideAll` is applied, and
            // only the toast appears. On success the group stays hidden until `onActivityResult`
            // restores `DONE`.
            startActivityForResult(intent, SPEECH_REQUEST_CODE)
            dealwithVisibility(State.HideAll)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "Voice Search is not Supported in your device", Toast.LENGTH_LONG)
                .show()
        }

    }

    /**
     * This attaches focus hints, builds the adapter and grid, and connects the mic buttons and the
     * key handler.
     */
    private fun setSearchListeners() {
        requireView().findViewById<ImageButton>(R.id.voice_search_btn_ar)
            ?.let { b ->
                b.onFocusChangeListener = TvFocusScaler(
                    {
                        requireView().findViewById<SearchEditText>(R.id.search_etb)?.hint =
                            "البحث الصوتي باللغة العربية"
                    }, {}
                )
            }

        requireView().findViewById<ImageButton>(R.id.voice_search_btn)
            ?.let { b ->
                b.onFocusChangeListener = TvFocusScaler(
                    {
                        requireView().findViewById<SearchEditText>(R.id.search_etb)?.hint =
                            "البحث الصوتي باللغة الإنجليزية"
                    }, {}
                )
            }
        requireView().findViewById<SearchEditText>(R.id.search_etb)
            ?.let { b ->
                b.onFocusChangeListener = TvFocusScaler(
                    {
                        requireView().findViewById<SearchEditText>(R.id.search_etb)?.hint =
                            "اضغط للكتابه"
                    }, {}
                )
            }

        // This is the initial hint, shown until one of the focus callbacks replaces it.
        requireView().findViewById<SearchEditText>(R.id.search_etb)?.hint = "ابحث هنا"

        // The adapter's Glide requests are bound to this fragment's lifecycle.
        moviesAdapter = GenericReqListAdapterMovies(
            openMovie = {
            },
            bgListener = bgListener,
            glide = GlideApp.with(this)
        )

        val dividerItemDecorationH = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.HORIZONTAL
        )
        // `getDrawable` returns null for a missing resource, and the `!!` turns that into an
        // exception during setup.
        dividerItemDecorationH.setDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_just_space_tv_h)!!
        )
        val dividerItemDecorationV = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        dividerItemDecorationV.setDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_just_space_tv)!!
        )
        requireView().findViewById<HorizontalGridView>(R.id.search_rv)?.let {
            // With a single row the results scroll only horizontally, and both decorations add
            // spacing around each card.
            it.setNumRows(1)
            it.adapter = moviesAdapter
            it.addItemDecoration(dividerItemDecorationV)
            it.addItemDecoration(dividerItemDecorationH)
        }

        requireView().findViewById<ImageButton>(R.id.voice_search_btn)
            ?.setOnClickListener {
                displaySpeechRecognizer(len)
            }
        requireView().findViewById<ImageButton>(R.id.voice_search_btn_ar)
            ?.setOnClickListener {
                displaySpeechRecognizer(lar)
            }

        requireView().findViewById<SearchEditText>(R.id.search_etb)
            ?.setOnKeyListener { v, keyCode, event ->
                Log.e("mamama", keyCode.toString())
                // Returning true consumes the key so the edit box does not handle it too; the search
                // runs on the key's down event only. Other keys return false and pass through.
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_SEARCH -> {
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            // The text is read when the key goes down; if the box cannot be found,
                            // null is passed and the previous keyword is kept.
                            search(requireView().findViewById<SearchEditText>(R.id.search_etb)?.text?.toString())
                            hideKeyboard()
                        }
                        true
                    }
                    else -> {
                        false
                    }
                }


            }
        requireView()
            .findViewById<HorizontalGridView>(R.id.search_rv)
            ?.setOnFocusChangeListener { v, hasFocus ->
            }

    }


    /**
     * Results with other request codes are passed to `super` untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first recognition result is used; a missing extra yields null and no
                // search runs.
                val q = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.get(0)
                q?.let {

                    // The dictated text is shown in the box before searching, so a later Enter
                    // press repeats the same query.
                    requireView().findViewById<SearchEditText>(R.id.search_etb)?.setText(q)
                    search(q)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
        // This runs for any request code and result, including a cancelled recognizer, and brings
        // the group back with the grid visible.
        dealwithVisibility(State.DONE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_search, container, false)
    }



}
