/*
 * Data class carrying a title string with two Ints, pos and arg.
 */
package com.norvotia.msa.sc.core.utils

data class UpdateFragment(val title: String, val pos: Int, val arg: Int)
