/*
 * Holds the string keys used for event properties and user variables, plus enums whose type
 * strings are the values sent under some of those keys. AnalyticsManager fills its maps with these
 * constants, so the literal strings, not the constant names, are what reach the analytics backend;
 * editing a string changes the key that is reported.
 */
package com.valdenix.ai.analytics

/**
 * 事件id
 */
object EventIds {

    /**
     * 同步类型
     */
    const val GTZN_SYNC_TYPE: String = "gtzn_sync_type"
    /**
     * AnalyticsManager.syncType holds one of these, and its type string is sent under
     * GTZN_SYNC_TYPE.
     */
    enum class SyncTypeItem(val type:String){
        AUTO("auto"),
        HAND("hand")
    }

    /**
     * 电量
     */
    const val GTZN_SYNC_ELECTRIC: String = "gtzn_sync_electric"

    /**
     * 词典名称
     */
    const val GTZN_BOOK_NAME: String = "gtzn_book_name"

    /**
     * 词典年级
     */
    const val GTZN_BOOK_GRADE: String = "gtzn_book_grade"

    /**
     * 教材出版社
     */
    const val GTZN_BOOK_PUBLISHER: String = "gtzn_book_publisher"

    /**
     * 背诵模式
     */
    const val GTZN_PLAN_MEMORY_MODE: String = "gtzn_plan_memory_mode"

    /**
     * sendPlanEvent and sendSyncEvent pick ABS when abs.en is 1 and QSC otherwise.
     */
    public enum class MemoryModeTypeItem(val type:String) {
        ABS("abs"),
        QSC("qsc")
    }

    /**
     * 延迟时间
     */
    const val GTZN_PLAN_ABHS_COUNT: String = "gtzn_plan_abhs_count"

    /**
     * 快速背诵模式
     */
    const val GTZN_PLAN_QUICK_MODE: String = "gtzn_plan_quick_mode"

    /**
     * 快速背诵切换条件
     */
    const val GTZN_PLAN_QUICK_TRANSFORM: String = "gtzn_plan_quick_transform"

    /**
     * 连接类型
     */
    const val GTZN_CONNECT_TYPE: String = "gtzn_connect_type"
    /**
     * AUTO and HAND are set through AnalyticsManager.connectType, while sendScanConnectEvent sends
     * SCAN directly.
     */
    public enum class ConnectTypeItem(val type:String) {
        AUTO("auto"),
        HAND("hand"),
        SCAN("scan")
    }

    /**
     * 连接时间
     */
    const val GTZN_CONNECT_TIME: String = "gtzn_connect_time"

    /**
     * 断开时间
     */
    const val GTZN_DISCONNECT_TIME: String = "gtzn_disconnect_time"

    /**
     * 性别
     */
    const val GTZN_USER_SEX: String = "gtzn_UserSex"

    /**
     * 设备所在地区
     */
    const val GTZN_USER_AREA: String = "gtzn_UserArea"

    /**
     * 用户年级
     */
    const val GTZN_USER_GRADE: String = "gtzn_UserGrade"

    /**
     * 用户出生年月
     */
    const val GTZN_USER_BIR: String = "gtzn_UserBir"


    /**
     * 背诵模式
     */
    public enum class ModeTypeItem(val type:String) {
        /**
         * Same type strings as MemoryModeTypeItem.
         */
        ABS("abs"),
        QSC("qsc")
    }

    /**
     * 已学单词数量
     */
    const val GTZN_LEARNED_WORDS_COUNT: String = "gtzn_learned_words_count"

}
