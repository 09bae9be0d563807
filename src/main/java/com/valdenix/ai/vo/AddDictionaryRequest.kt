/*
 * Request body for creating a dictionary; when no book type is given, it uses the self-built type
 * from Constant.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.common.Constant
import com.google.gson.annotations.SerializedName

class AddDictionaryRequest(
    @SerializedName("showName")
    val showName: String = "",

    @SerializedName("bookType")
    val bookType: Int = Constant.DictionaryType.SELF_BUILD.type
)
