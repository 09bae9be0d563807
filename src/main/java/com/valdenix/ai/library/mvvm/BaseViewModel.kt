/*
 * ViewModel base holding a CompositeDisposable for subclass subscriptions. onCleared disposes them
 * when the ViewModel is cleared.
 */
package com.valdenix.ai.library.mvvm

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

open  class BaseViewModel:ViewModel(),LifecycleObserver {
    protected val mDispose:CompositeDisposable= CompositeDisposable()


    override fun onCleared() {
        super.onCleared()
        mDispose.dispose()
    }
}
