package com.valdenix.ai.library.common

/**
 * 解绑结果
 */
class DeviceUnbindEvent(val isSuccess: Boolean)
