package com.valdenix.ai.common

/**
 * 设备昵称已修改
 */
class ResetDeviceNickNameEvent
