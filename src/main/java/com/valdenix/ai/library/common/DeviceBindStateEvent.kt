package com.valdenix.ai.library.common

/**
 * 绑定结果
 */
class DeviceBindStateEvent(val isSuccess: Boolean)
