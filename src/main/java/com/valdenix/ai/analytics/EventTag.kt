package com.valdenix.ai.analytics

/**
 * 埋点id列表
 */
object EventTag {
    /**
     * 同步
     */
    const val GTZN_DEVICE_SYNC = "gtzn_device_sync"

    /**
     * 石墨列表->图鉴详情
     */
    const val GTZN_DEVICE_DETAIL = "gtzn_book_detail"

    /**
     * 词典库详情->计划设置
     */
    const val GTZN_DEVICE_PLAN = "gtzn_set_plan"

    /**
     * 连接设备
     */
    const val GTZN_DEVICE_CONNECT = "gtzn_device_connect"

    /**
     * 断开设备
     */
    const val GTZN_DEVICE_DISCONNECT = "gtzn_device_disconnect"
}
