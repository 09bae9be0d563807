package com.valdenix.ai.library.common

/**
 * 设备上传学习数据进度
 */
class DeviceUploadDataProgress(val progress: Int)
