/*
 * Carries a book's id and name plus an integer count named all, mapped from JSON.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class BookInfo(
    @SerializedName("all")
    val all: Int = 0,

    @SerializedName("bookId")
    val bookId: Int = 0,

    @SerializedName("bookName")
    val bookName: String = "",
) {
    /**
     * Written by hand because a plain class would otherwise print only its type and hash code;
     * equality still compares references.
     */
    override fun toString(): String {
        return "BookInfo(all=$all, bookId=$bookId, bookName='$bookName')"
    }
}
