/*
 * Republishes the field's text as an RxJava stream: once init() is called, each edit pushes the
 * new text into a BehaviorSubject. Nothing is emitted before init(), and each call to init() adds
 * another listener, so each edit is then emitted once per call.
 */
package com.valdenix.ai.library.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText
import io.reactivex.subjects.BehaviorSubject

class AutoCompleteEditText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr : Int = R.attr.editTextStyle
) : AppCompatEditText(context, attributeSet, defStyleAttr) {

    /**
     * A BehaviorSubject replays the latest text to each new subscriber, but it holds nothing until
     * the first edit after init().
     */
    val afterTextChangeEvents = BehaviorSubject.create<CharSequence>()

    fun init() {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as an empty string, since RxJava subjects reject null
                // items.
                afterTextChangeEvents.onNext(s ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }
}
