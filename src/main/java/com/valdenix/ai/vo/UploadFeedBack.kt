/*
 * Mutable feedback body: content text plus a list of url strings, both empty by default.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class UploadFeedBack(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("urls")
    var urls: List<String> = ArrayList()
)
