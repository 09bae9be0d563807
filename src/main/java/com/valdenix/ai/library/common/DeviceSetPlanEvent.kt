package com.valdenix.ai.library.common

/**
 * 设置队列结果
 */
class DeviceSetPlanEvent(val isSuccess: Boolean)
