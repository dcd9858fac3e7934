/*
 * Holds no fields; any keys in its JSON are dropped under OkRetro's ignoreUnknownKeys setting.
 */
package com.norvotia.msa.sc.core.pojos.pojos.api_objects

import kotlinx.serialization.Serializable

@Serializable
class CitiesAndTypesData
