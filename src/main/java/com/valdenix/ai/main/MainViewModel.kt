package com.valdenix.ai.main

import com.valdenix.ai.library.mvvm.BaseViewModel

/**
 * Empty view model that supplies the type BaseMvvmActivity requires.
 */
class MainViewModel : BaseViewModel() {
}
