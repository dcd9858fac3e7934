package com.norvotia.msa.floating_player

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.norvotia.msa.exoplayerawesome.ExoPlayerAwesome
import com.norvotia.msa.exoplayerawesome.listeners.PlayerHost

/**
 * A full-screen player fragment. The views (binding) exist from onCreateView; the player from
 * onViewCreated. Leaving the screen saves the position (onPause) and releases the player
 * (onStop); coming back plays the item again from the saved position.
 */
abstract class FloatingPLayerFragment : Fragment(), PlayerHost {

    lateinit var binding: FloatingPlayerBinding
        private set

    var player: ExoPlayerAwesome? = null
        private set

    abstract val isInFullScreen: Boolean

    abstract fun showSettings(forCasting: Boolean)

    abstract fun setMoviePoster(result: (Drawable) -> Unit)

    /** Starts playing; [res] is a chosen resolution's link when there is one. */
    abstract fun initPlayer(res: String? = null)

    abstract fun canUseCast(): Boolean

    abstract fun canMinimize(): Boolean

    abstract fun hasNextItem(): Boolean

    abstract fun hasPrevItem(): Boolean

    abstract fun playNext()

    abstract fun playPrev()

    /** Called with the custom controller once the views are set up. */
    abstract fun addtionalControllerButtonsInit(view: View)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FloatingPlayerBinding(requireContext())
        binding.videoOverlayView.playerContainer.onSettingsClick = { showSettings(false) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = binding.videoOverlayView.playerContainer
        player = ExoPlayerAwesome(requireContext(), container, this)
        container.controller?.let { addtionalControllerButtonsInit(it) }
        container.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        player?.reopen()
    }

    override fun onPause() {
        player?.savePlayData()
        super.onPause()
    }

    override fun onStop() {
        player?.release()
        super.onStop()
    }

    override fun onDestroyView() {
        player?.release()
        player = null
        super.onDestroyView()
    }
}
