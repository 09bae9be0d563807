package com.valdenix.ai.library.common

/**
 * 设备同步数据进度
 */
class DeviceSyncDataProgressEvent(val progress: Int, val result: Boolean = false)
