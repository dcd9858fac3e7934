/*
 * Pairs a file's type label with its url, serializable from JSON.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class FileAType(val type:String, val url:String){

}
