/*
 * Declares a view model with no members beyond those it inherits from BaseViewModel.
 */
package com.valdenix.ai.fragment

import com.valdenix.ai.library.mvvm.BaseViewModel

class CloseAccountViewModel : BaseViewModel()
