/*
 * Serializable response holding a success flag, which defaults to false, and a CitiesAndTypesData
 * payload.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
data class GenericAPIResponse(val success :Boolean=false, val data:CitiesAndTypesData){

}
