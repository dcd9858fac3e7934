/*
 * String keys for the action field of RxActionModel, held as companion values; every value is
 * distinct, so each key names one event.
 */
package com.norvotia.msa.sc.core.utils

class RxActions {
    companion object {

        val NotyfyUpdateAdapterSeriesSection = "updajkemrogerjg " + "knj";
        val UpdateEpisodeView = "upepiview_D";
        val PlayEpisode = "playepoo";
        val ScrollToEpisode = "stoep"
        val PlayMovie = "playmmoovie"
        val AboutAC = "aboutac"
        val AboutSC = "aboutSC"
        val OpenYtPlayer = "openYtPLayer"
        val ClosePlayer = "closeplayerr"
        val Conversaion = "coonniii"
        val DownloadEpisode = "DWNLEPISOD"
        val DOWNLOADING_COUNT = "countDown"
        val UpdateRequests = " upreqs"
        val updateFrag = "UpdateFrag"
        val LoginStatusChanged = "lstc"
        /**
         * The key that FavoriteManager.manageUserState sends after a favorite is added or removed.
         */
        val updateFavs = "upfavs"
        val notifications = "ngngngngg"
        val setLocation = "setLoc"
        val downloadMovie = "DOWMOVIE"
        val DOWNLOADFRAG = "DOWNLOADFRAG"
        val scrollToMoreSec = "stototovki"
        val openTv = "openTVMainScreen"
        val retryVideoPlayer = "retryVideoPlayer"
        val exitVideoPlayer = "exitVideoPlayer"

    }

}
