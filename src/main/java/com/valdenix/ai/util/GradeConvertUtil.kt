/*
 * Turns a numeric grade code into its Chinese display label. Codes come in bands (1–6, 11–13,
 * 21–23, 31–36, 41 and 100), and any code outside them, such as 0 or 7, gives an empty string.
 */
package com.valdenix.ai.util

object GradeConvertUtil {
    // 转换 grade 的方法
    fun convertGradeStr(grade: Int): String {
        return when (grade) {
            1 -> "一年级"
            2 -> "二年级"
            3 -> "三年级"
            4 -> "四年级"
            5 -> "五年级"
            6 -> "六年级"
            11 -> "初一"
            12 -> "初二"
            13 -> "初三"
            21 -> "高一"
            22 -> "高二"
            23 -> "高三"
            31 -> "大一"
            32 -> "大二"
            33 -> "大三"
            34 -> "大四"
            35 -> "研究生"
            36 -> "博士生"
            41 -> "工作党"
            100 -> "其他"
            else -> ""
        }
    }
}
