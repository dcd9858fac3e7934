package com.norvotia.msa.sc.core.sharedclasses

import androidx.lifecycle.LiveData

/**
 * LiveData of a [Resource] that can be set from any thread. [resource] holds the latest state at
 * once; observers get it through postValue on the main thread, so of several states set quickly
 * they may only see the last one.
 */
class SafeResult<T> : LiveData<Resource<T>>() {

    @Volatile
    var resource: Resource<T>? = null
        private set

    fun set(data: T) = update(Resource.Success(data))

    fun error(t: Throwable) = update(Resource.Failure(t))

    fun loading() = update(Resource.Loading)

    /**
     * True once data has been set, until an error or another state replaces it.
     */
    fun dataSetted(): Boolean = resource is Resource.Success

    private fun update(r: Resource<T>) {
        resource = r
        postValue(r)
    }
}
