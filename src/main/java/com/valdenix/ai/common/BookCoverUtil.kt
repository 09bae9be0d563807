/*
 * Maps a book to a cover drawable. Only stages listed in ORDINAL_STAGES, matched exactly, get one
 * of the four ordinal covers.
 */
package com.valdenix.ai.common

import androidx.annotation.DrawableRes
import com.valdenix.ai.R
import com.valdenix.ai.vo.DictionaryData

object BookCoverUtil {

    private val ORDINAL_STAGES = listOf("小学", "初中", "高中")

    private val ORDINAL_COVERS = intArrayOf(
        R.drawable.book_cover_ordinal_0,
        R.drawable.book_cover_ordinal_1,
        R.drawable.book_cover_ordinal_2,
        R.drawable.book_cover_ordinal_3
    )

    /**
     * Ordinal covers are plain backgrounds picked by bookCoverIndex ("publisherIndex,position"),
     * with the publisher and grade drawn over them by the caller. Other stages get the default cover.
     */
    @DrawableRes
    fun getCover(dictionaryData: DictionaryData): Int {
        if (!isOrdinalBookCover(dictionaryData.stage)) {
            return R.drawable.book_cover_default
        }
        // The parts are summed, with non-numbers counted as 0, and mod keeps the result
        // non-negative. "2,3" gives 5, which is cover 1; "-1" gives cover 3; an empty index gives
        // cover 0.
        val index = dictionaryData.bookCoverIndex.split(",").sumOf { it.trim().toIntOrNull() ?: 0 }
        return ORDINAL_COVERS[index.mod(ORDINAL_COVERS.size)]
    }

    fun isOrdinalBookCover(stage: String): Boolean {
        return stage in ORDINAL_STAGES
    }
}
