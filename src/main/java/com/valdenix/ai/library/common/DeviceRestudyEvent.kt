package com.valdenix.ai.library.common

/**
 * 重学结果
 */
class DeviceRestudyEvent(val isSuccess: Boolean)
