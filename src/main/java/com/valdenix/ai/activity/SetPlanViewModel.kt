/*
 * Declares an empty view model with nothing beyond what BaseViewModel provides.
 */
package com.valdenix.ai.activity

import com.valdenix.ai.library.mvvm.BaseViewModel

class SetPlanViewModel : BaseViewModel()
