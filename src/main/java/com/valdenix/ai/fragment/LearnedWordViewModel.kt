/*
 * Declares a view model with no members of its own beyond BaseViewModel.
 */
package com.valdenix.ai.fragment

import com.valdenix.ai.library.mvvm.BaseViewModel

class LearnedWordViewModel : BaseViewModel() {
}
