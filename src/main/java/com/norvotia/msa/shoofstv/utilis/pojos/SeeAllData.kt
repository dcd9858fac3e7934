package com.norvotia.msa.shoofstv.utilis.pojos

enum class SeeALLTYPE { OPEN_CAT, OPEN_FAVS, OPEN_TAG }

/**
 * What the grid screen opens: value is the category id (OPEN_CAT), a TAGPOJO (OPEN_TAG) or unused
 * (OPEN_FAVS).
 */
data class SeeAllData(val type: SeeALLTYPE, val value: Any?)

data class TAGPOJO(val tag: String, val title: String?)

/**
 * A card of the home screen's "more" row; isUser marks the logged-in user's card.
 */
data class MoreCardPojo(val title: String, val color: Int, val userName: String? = null, val isUser: Boolean = false)
