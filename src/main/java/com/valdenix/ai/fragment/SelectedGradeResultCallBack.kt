/*
 * Callback that receives the grade number chosen in SelectGradeDialogFragment.
 */
package com.valdenix.ai.fragment

interface SelectedGradeResultCallBack {
    fun selectedResult(result: Int)
}
