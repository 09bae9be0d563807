/*
 * Shows a satisfaction survey where the user picks a score and submits it through the view model.
 * initChooseList inflates ten rows scored 10 down to 1 into ll_container, and a tap on a row or on
 * its checkbox goes to resetCheckBox. That method stores the score, switches the submit button to
 * its active background and leaves only the matching checkbox checked. Submit does nothing while
 * score is -1. Otherwise it sends the score, and the submitSuccess observer shows a success toast
 * and closes the screen one second later, or shows a failure toast.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.TouchDelegateUtil
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.vo.SatisfactionRequest

import java.util.ArrayList
import java.util.Locale

class SatisfactionActivity : BaseMvvmActivity<CommonViewModel>() {

    /**
     * Holds the checkboxes in the order their rows were added, so resetCheckBox can walk all ten
     * and uncheck every one except the chosen score.
     */
    private val checkBoxList = ArrayList<CheckBox>()

    /**
     * -1 means nothing is chosen yet. resetCheckBox sets it to a value from 1 to 10.
     */
    var score = -1

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.satisfaction), context)
    }

    override fun getLayout(): Int = R.layout.activity_satisfaction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        initChooseList()
        mViewModel.submitSuccess.observe(this, {
            if (it) {
                ToastUtil.show(getString(R.string.submit_success))
                // Closes the activity 1000 ms after the success toast instead of at once. A
                // failure leaves the screen open so the user can submit again.
                AppConfig.handler.postDelayed({ finish() }, 1000L)
            } else {
                ToastUtil.show(getString(R.string.submit_failed))
            }
        })

        findViewById<TextView>(R.id.tv_submit).setOnFastClickListener {
            // Ignores taps until a row has been chosen, so the request never carries -1.
            if (score == -1) return@setOnFastClickListener
            mViewModel.satisfactionSurvey(SatisfactionRequest(score))
        }
    }

    private fun initChooseList() {
        checkBoxList.clear()
        // Counting down puts the 10 row at the top and the 1 row at the bottom.
        for (i in 10 downTo 1) {
            val view = layoutInflater.inflate(
                R.layout.satisfaction_item_layout, findViewById(R.id.ll_container), false
            )
            val tvText = view.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_title)
            val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
            TouchDelegateUtil.setTouchDelegate(checkBox, 10f.dp2px())
            // For example, i = 7 gives the label "7分".
            tvText.text = String.format(Locale.getDefault(), "%s分", i)
            // The score is stored as a boxed Int tag, and resetCheckBox compares this tag with the
            // chosen score.
            checkBox.tag = i
            TouchDelegateUtil.setTouchDelegate(checkBox, 20f.dp2px())

            view.setOnClickListener {
                resetCheckBox(i)
            }
            checkBox.setOnClickListener {
                resetCheckBox(i)
            }
            checkBoxList.add(checkBox)
            findViewById<LinearLayout>(R.id.ll_container).addView(view)
        }
    }

    private fun resetCheckBox(index: Int) {
        score = index
        // The submit background changes once any score is picked. Nothing here sets it back.
        findViewById<TextView>(R.id.tv_submit).background =
            ContextCompat.getDrawable(this, R.drawable.library_submit_can_click_gradient_bg)

        for (checkBox in checkBoxList) {
            // Only the checkbox whose tag equals the chosen score stays checked, and a missing tag
            // counts as unchecked. Picking 7 checks the box tagged 7 and unchecks the other nine.
            // Tapping an already checked box leaves it checked, because this loop sets it back to
            // true after the tap toggles it.
            checkBox.isChecked = checkBox.tag?.equals(index) ?: false
        }
    }
}
