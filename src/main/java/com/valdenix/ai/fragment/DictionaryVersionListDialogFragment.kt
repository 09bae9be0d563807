/*
 * Shows a bottom-anchored dialog that lists publishers as tappable chips in a flexbox, highlights
 * the current one, and hands the tapped publisher to a listener before closing. Callers build it
 * with newInstance, which packs the selected item and the list into the arguments, and must call
 * setSelectedResultListener before the dialog is created. onCreate reads the arguments back and
 * dismisses when they are missing or empty or no listener is set. onViewCreated adds one TextView
 * per publisher, tagged with its data so selectPublish can recover it, restyle every chip and
 * notify the listener.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.util.TypedValue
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
import com.valdenix.ai.vo.PublisherItemData
import com.google.android.flexbox.FlexboxLayout
import java.io.Serializable

class DictionaryVersionListDialogFragment : DialogFragment() {

    /**
     * Starts as the argument value and is replaced on each tap; it is matched against the list by
     * publisherName only, so publishers sharing a name would all start highlighted.
     */
    lateinit var mSelectedPublish: PublisherItemData
    lateinit var mPublishList: List<PublisherItemData>
    lateinit var mSelectedPublishResultListener: SelectedPublishResultListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.fragment_dialog_style)
        // A dialog the system made again has no listener to report to, so it closes as well.
        if (!parseIntent() || !this::mSelectedPublishResultListener.isInitialized) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns false when either argument is absent, of another type, or the list is empty. The
     * fields are assigned only on success, so on failure they stay uninitialized and the dialog is
     * dismissed instead. The list cast does not check the element type.
     */
    private fun parseIntent(): Boolean {
        val selectedPublish =
            arguments?.getSerializable(ARG_SELECTED_PUBLISH) as? PublisherItemData
        val publishList =
            arguments?.getSerializable(ARG_PUBLISH_LIST) as? List<PublisherItemData>
        if (selectedPublish == null || publishList.isNullOrEmpty()) return false
        mSelectedPublish = selectedPublish
        mPublishList = publishList
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window is full screen width and a fixed 568dp tall whatever the list length, with
        // its content inset 20dp on each side.
        dialog?.apply {
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawableResource(R.drawable.library_white_top_corner_20_bg)
                //设置padding
                decorView.setPadding(dp2px(20f), 0, dp2px(20f), 0)
                //定义宽度
                attributes.width = resources.displayMetrics.widthPixels
                //定义高度
                attributes.height = dp2px(568f)
            }
        }

        return inflater.inflate(R.layout.fragment_dictionary_version, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Chips are added in list order, so the flexbox shows publishers in the order the caller
        // passed them.
        mPublishList.forEach { publish ->
            val tvItem = getTextViewItem(publish.publisherName)
            tvItem.tag = publish
            tvItem.setOnClickListener {
                selectPublish(tvItem)
            }

            // Every chip starts with the dark text set in getTextViewItem; only the name match is
            // switched to white and marked selected.
            if (publish.publisherName == mSelectedPublish.publisherName) {
                tvItem.isSelected = true
                tvItem.setTextColor(ContextCompat.getColor(tvItem.context, R.color.white))
            }
            requireView().findViewById<FlexboxLayout>(R.id.fb_dictionary_list).addView(tvItem)
        }

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Builds a wrap-content chip with 8dp margins, 16dp by 7dp padding and 15sp centred text;
     * selection state is applied afterwards by the callers.
     */
    private fun getTextViewItem(publisherName: String): TextView {
        val textView = TextView(context)
        textView.layoutParams = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(dp2px(8f), dp2px(8f), dp2px(8f), dp2px(8f))
        }
        textView.gravity = Gravity.CENTER
        textView.background = ContextCompat.getDrawable(
            textView.context,
            R.drawable.select_dictionary_text_view_bg
        )
        textView.text = publisherName
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.color_1B1E2E))
        textView.setPadding(dp2px(16f), dp2px(7f), dp2px(16f), dp2px(7f))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        return textView
    }

    private fun selectPublish(selectedTv: TextView) {
        mSelectedPublish = selectedTv.tag as PublisherItemData
        val childCount = requireView().findViewById<FlexboxLayout>(R.id.fb_dictionary_list)
            .childCount
        // Each child is cast to TextView, so the flexbox must hold only the chips added in
        // initView.
        for (i: Int in 0 until childCount) {
            val tvChild = requireView().findViewById<FlexboxLayout>(R.id.fb_dictionary_list)
                .getChildAt(i) as TextView
            if (selectedTv == tvChild) {
                tvChild.isSelected = true
                tvChild.setTextColor(ContextCompat.getColor(tvChild.context, R.color.white))
            } else {
                tvChild.isSelected = false
                tvChild.setTextColor(ContextCompat.getColor(tvChild.context, R.color.color_1B1E2E))
            }
        }

        // The listener gets the new choice right after the restyle, and the dialog then closes, so
        // a tap always ends the selection.
        mSelectedPublishResultListener.selectedResult(mSelectedPublish)
        dismissAllowingStateLoss()
    }

    fun setSelectedResultListener(listener: SelectedPublishResultListener) {
        mSelectedPublishResultListener = listener
    }

    companion object {

        @JvmStatic
        fun newInstance(
            selectedPublish: PublisherItemData,
            publishList: List<PublisherItemData>
        ) = DictionaryVersionListDialogFragment().apply {
            arguments = Bundle().apply {
                // The cast throws at runtime unless the list's concrete class implements
                // Serializable.
                putSerializable(ARG_SELECTED_PUBLISH, selectedPublish)
                putSerializable(ARG_PUBLISH_LIST, publishList as Serializable)
            }
        }

        /**
         * Shared by newInstance and parseIntent, so a key changed in one place must match the
         * other.
         */
        const val ARG_SELECTED_PUBLISH = "arg_selected_publish"
        const val ARG_PUBLISH_LIST = "arg_publish_list"
    }
}
