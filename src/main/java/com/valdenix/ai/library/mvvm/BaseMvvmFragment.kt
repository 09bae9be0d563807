/*
 * Fragment counterpart of the MVVM base. The ViewModel class comes from the subclass's generic
 * argument and is created in onViewCreated. mViewModel is unset before then, so onCreate or
 * onCreateView must not read it.
 */
package com.valdenix.ai.library.mvvm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.valdenix.ai.library.base.BaseFragment
import com.valdenix.ai.library.utils.ReflectUtil

abstract class BaseMvvmFragment<VM:BaseViewModel>:BaseFragment() {
    protected lateinit var mViewModel:VM
    /**
     * 重写此方法可以提供自定义VM生产工厂
     */
    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel=createViewModel()
    }
    private fun createViewModel(): VM {
        val type: Class<VM> = ReflectUtil.getGenericType(this.javaClass)   //获取泛型数据
        return if (getViewModelFactory() == null) {
            // Passing this scopes the ViewModel to the fragment, not its activity.
            ViewModelProvider(this).get(type)

        } else {
            ViewModelProvider(
                this,
                getViewModelFactory()!!
            ).get(type)
        }
    }
}
