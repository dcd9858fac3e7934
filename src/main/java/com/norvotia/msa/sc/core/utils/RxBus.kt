/*
 * Process-wide event bus over a PublishSubject: send pushes any object, and subscribers see only
 * events sent after they subscribe.
 */
package com.norvotia.msa.sc.core.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

object RxBus {

    private val bus: PublishSubject<Any> = PublishSubject.create<Any>()

    fun send(o: Any) {
        try {
            bus.onNext(o)
        } catch (e: Exception) {
        }
    }

    fun toObservable(): Observable<Any> = bus
    /**
     * debounce runs before filter, so in a burst only the last event counts: A at 0 ms and B at
     * 100 ms yield only B at 400 ms, and nothing if B fails the condition.
     */
    fun toObservableBG(conditon: (Any)->Boolean): Observable<Any> = bus.debounce(300,
        TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).filter { conditon(it) }.observeOn(
        AndroidSchedulers.mainThread())

}
