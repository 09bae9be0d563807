/*
 * Extension helpers that run RxJava work on the io scheduler and deliver results on the Android
 * main thread, plus a helper that adds a Disposable to a CompositeDisposable. The JvmName wrappers
 * give Java callers plain static names.
 */
package com.valdenix.ai.library.ext

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.ioToMain(): Observable<T> {
    // Calling observeOn before subscribeOn is fine here: subscribeOn sets the upstream thread
    // wherever it sits in the chain.
    return observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}

fun <T> Single<T>.ioToMain(): Single<T> {
    return observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}

fun <T> Flowable<T>.ioToMain(): Flowable<T> {
    return observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}

infix fun Disposable.addTo(d: CompositeDisposable) {
    d.add(this)
}

@JvmName("ioToMainOf")
fun <T> ioToMain(observable: Observable<T>): Observable<T> = observable.ioToMain()

@JvmName("addToOf")
fun addTo(disposable: Disposable, d: CompositeDisposable) = disposable.addTo(d)
