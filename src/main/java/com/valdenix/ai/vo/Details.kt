/*
 * Holds usage figures mapped from short JSON keys. Unlike every other class in these files, its
 * properties are var, so they can be changed after parsing.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class Details(
    /** 钻石明细 **/
    @SerializedName("cur")
    var cur: Int = 0,

    /** 总词汇书 **/
    @SerializedName("tnum")
    var tnum: Int = 0,

    /** 词汇书使用额度 **/
    @SerializedName("rnum")
    var rnum: Int = 0,

    /** 词典使用额度已使用 **/
    @SerializedName("fcnt")
    var fcnt: Int = 0,

    /** 词典使用额度总次数 **/
    @SerializedName("fall")
    var fall: Int = 0
)
