package com.norvotia.msa.sc.core.etx

import com.norvotia.msa.sc.core.pojos.pojos.api_objects.Episode

/**
 * An episode row of the seasons list, with optional extra data for its view.
 */
data class EpisodeWrapper(val episode: Episode, val extra: Any?)
