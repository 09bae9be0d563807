/*
 * Shows a dialog pinned to the bottom of the screen with a list of grade choices, highlights the
 * grade passed to newInstance, and reports the tapped grade to a listener before it closes. The
 * starting grade is kept in the fragment arguments and read in onCreate, but the listener is a
 * plain field that the caller sets. Each grade view carries its grade number as its tag. initView
 * uses that tag to mark the current choice, and onClick reads the same tag to build the result.
 * The close icon dismisses the dialog without reporting anything.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.valdenix.ai.R
import com.valdenix.ai.library.utils.dp2px

class SelectGradeDialogFragment : DialogFragment(), View.OnClickListener {

    companion object {
        private const val ARG_GRADE = "arg_grade"

        /**
         * Builds the dialog with the grade stored under ARG_GRADE. Pass 0 to open with nothing
         * highlighted.
         */
        @JvmStatic
        fun newInstance(grade: Int): SelectGradeDialogFragment {
            return SelectGradeDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_GRADE, grade)
                }
            }
        }
    }

    /**
     * Grade read from the arguments, where 0 means no grade is marked. initView reads it when the
     * view is built, so changing it afterwards does not repaint the views.
     */
    var mSelectedGrade = 0
    /**
     * Receives the chosen grade from onClick. When it is null, a tap still closes the dialog but
     * reports nothing.
     */
    var mSelectedGradeCallBack: SelectedGradeResultCallBack? = null
    /**
     * Grade views in layout order, filled by initView. onClick checks this list to tell grade taps
     * from other clicks.
     */
    private val gradeViewList: MutableList<View> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.fragment_dialog_style)
        parseIntent()
    }

    private fun parseIntent() {
        // Missing arguments fall back to 0, the no-selection value.
        mSelectedGrade = arguments?.getInt(ARG_GRADE) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is laid out here because the dialog already exists at this point. It is
        // pinned to the bottom with a rounded-top background and 20dp of side padding, set to the
        // full screen width, and given a fixed height of 616dp converted to pixels.
        dialog?.let {
            val window = it.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawableResource(R.drawable.library_white_top_corner_20_bg)
                // 设置边距
                window.decorView.setPadding(dp2px(20f), 0, dp2px(20f), 0)
                // 设置窗口宽度
                window.attributes?.width = resources.displayMetrics.widthPixels
                // 设置窗口高度
                window.attributes?.height = dp2px(616f)
            }
        }

        return inflater.inflate(R.layout.fragment_select_grade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        setListener()
    }

    private fun initView() {
        gradeViewList.add(requireView().findViewById(R.id.tv_primary_grade_1))
        gradeViewList.add(requireView().findViewById(R.id.tv_primary_grade_2))
        gradeViewList.add(requireView().findViewById(R.id.tv_primary_grade_3))
        gradeViewList.add(requireView().findViewById(R.id.tv_primary_grade_4))
        gradeViewList.add(requireView().findViewById(R.id.tv_primary_grade_5))
        gradeViewList.add(requireView().findViewById(R.id.tv_primary_grade_6))
        gradeViewList.add(requireView().findViewById(R.id.tv_middle_grade_1))
        gradeViewList.add(requireView().findViewById(R.id.tv_middle_grade_2))
        gradeViewList.add(requireView().findViewById(R.id.tv_middle_grade_3))
        gradeViewList.add(requireView().findViewById(R.id.tv_high_grade_1))
        gradeViewList.add(requireView().findViewById(R.id.tv_high_grade_2))
        gradeViewList.add(requireView().findViewById(R.id.tv_high_grade_3))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_1))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_2))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_3))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_4))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_5))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_6))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_7))
        gradeViewList.add(requireView().findViewById(R.id.tv_adult_grade_8))
        // Each grade view's tag must hold an integer string, because toString().toInt() parses it.
        // A view whose tag matches mSelectedGrade, for example a tag of "3" against a grade of 3,
        // gets white text on the highlight background.
        if (mSelectedGrade != 0) {
            for (gradeView in gradeViewList) {
                if (mSelectedGrade == gradeView.tag.toString().toInt()) {
                    (gradeView as TextView).apply {
                        setTextColor(ContextCompat.getColor(context, R.color.white))
                        background = ContextCompat.getDrawable(
                            context,
                            R.drawable.library_ff4614_corner_18_bg
                        )
                    }
                }
            }
        }
    }

    /**
     * Every grade view shares this fragment as its click handler, so onClick receives all of their
     * taps.
     */
    private fun setListener() {
        for (view in gradeViewList) {
            view.setOnClickListener(this@SelectGradeDialogFragment)
        }
        // Closing from the icon skips the callback. dismissAllowingStateLoss lets the dismissal go
        // through even after state has been saved.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View) {
        // Only views in gradeViewList count. The tag is parsed to the grade number and sent to the
        // callback, and then the dialog closes.
        if (gradeViewList.contains(v)) {
            mSelectedGradeCallBack?.selectedResult(v.tag.toString().toInt())
            dismissAllowingStateLoss()
        }
    }

    /**
     * Has the same effect as assigning mSelectedGradeCallBack directly. Call it before the user
     * can tap a grade.
     */
    fun setOnSelectedListener(listener: SelectedGradeResultCallBack) {
        mSelectedGradeCallBack= listener
    }

}
