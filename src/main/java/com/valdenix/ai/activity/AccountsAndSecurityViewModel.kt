/*
 * Holds no state and exists only to type the account and security screen's base activity.
 */
package com.valdenix.ai.activity

import com.valdenix.ai.library.mvvm.BaseViewModel

class AccountsAndSecurityViewModel : BaseViewModel() {}
