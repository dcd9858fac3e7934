/*
 * Filter menu kinds, plus a callback for the item a view selected.
 */
package com.norvotia.msa.shoofstv.utilis

enum class FilterType { Sections, Filters, Sort, Retry, SelectRes }

interface OnViewSelected {
    fun onViewSelectedTick(item: Any?)
}
