package com.valdenix.ai.library.common

/**
 * 设备连接状态事件
 */
data class DeviceConnectStateEvent(val isSuccess: Boolean, val deviceName: String?)
