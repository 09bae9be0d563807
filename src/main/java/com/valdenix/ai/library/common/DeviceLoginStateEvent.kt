package com.valdenix.ai.library.common

/**
 * 登录结果
 */
class DeviceLoginStateEvent(val isSuccess: Boolean)
