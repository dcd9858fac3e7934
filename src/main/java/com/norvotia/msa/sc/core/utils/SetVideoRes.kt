/*
 * Holds one videoRes string, with data-class equality and copy.
 */
package com.norvotia.msa.sc.core.utils

data class SetVideoRes(val videoRes: String)
