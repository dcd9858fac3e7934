package com.norvotia.msa.sc.core.pojos.mvs

import com.norvotia.msa.sc.core.sharedclasses.Resource
import com.norvotia.msa.sc.core.sharedclasses.SafeResult

/**
 * The loaded data, or null until a load succeeded.
 */
fun <T> SafeResult<T>.getLoadedData(): T? = (resource as? Resource.Success<T>)?.data
