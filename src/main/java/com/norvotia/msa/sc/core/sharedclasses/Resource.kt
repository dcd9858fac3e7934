package com.norvotia.msa.sc.core.sharedclasses

/**
 * State of a load: its data, its error, still loading, or loaded with nothing to show.
 * Abstract rather than sealed: callers use `when` statements that handle only some states, which
 * Kotlin (1.7 and later) rejects for a sealed subject.
 */
abstract class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
    data class Failure(val throwable: Throwable) : Resource<Nothing>()
    object Loading : Resource<Nothing>()
    object Empty : Resource<Nothing>()
}
