package com.norvotia.msa.shoofstv.filters

/**
 * Generic callback passing any number of nullable values of any type.
 */
interface FilterListener {
    fun response(vararg values: Any?)
}
