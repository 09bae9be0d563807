package com.valdenix.ai.library.common

/**
 * 删除队列结果
 */
class DeviceDeletePlanEvent(val isSuccess: Boolean)
