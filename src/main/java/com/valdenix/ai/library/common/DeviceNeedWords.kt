package com.valdenix.ai.library.common

/**
 * 设备需要更新词库
 */
class DeviceNeedWords
