package com.callaria.gtlog.model

/**
 * 服务端下发的日志打捞任务，时间单位毫秒
 */
data class SalvageTask(
    var id: Long = 0,
    var appId: String = "",
    var deviceId: String = "",
    var unionId: String = "",
    var addTime: Long = 0,
    var beginTime: Long = 0,
    var endTime: Long = 0,
    var status: Int = 0
)
