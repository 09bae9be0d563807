/*
 * Base activity that creates its ViewModel from the concrete subclass's generic argument and owns
 * a CompositeDisposable tied to the activity. onCreate sets both, so subclasses must call
 * super.onCreate before reading mViewModel or mDisposable. onDestroy disposes every subscription
 * added to the container.
 */
package com.valdenix.ai.library.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.valdenix.ai.library.base.BaseActivity
import com.valdenix.ai.library.utils.ReflectUtil
import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvvmActivity<VM : BaseViewModel>:BaseActivity() {
    protected lateinit var mDisposable:CompositeDisposable
    protected lateinit var  mViewModel:VM

    /**
     * 重写此方法可以提供自定义VM生产工厂
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDisposable=CompositeDisposable()
        mViewModel=createViewModel()
    }
    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    private fun createViewModel(): VM {
        val type = ReflectUtil.getGenericType<VM>(javaClass)
        // With no factory, the default provider builds the ViewModel. An override is called twice
        // and must be non-null both times for the !! to hold.
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(type)
        } else {
            ViewModelProvider(
                this,
                getViewModelFactory()!!
            ).get(type)
        }
    }
}
