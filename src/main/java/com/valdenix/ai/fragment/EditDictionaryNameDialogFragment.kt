/*
 * Shows a centered, non-cancelable dialog for naming a self-built dictionary: it either adds a new
 * one or renames an existing one. The newInstance overloads put the name, id or origin into
 * arguments, and initView reads them back to pick the mode and title. A text watcher turns the
 * submit button on and off. The submit click checks a weighted length, then calls addBook or
 * updateBook on GtApiRepository. Every Rx subscription goes into mDisposable, which is cleared in
 * onDestroyView so no callback touches the view after it is gone.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.KeyboardUtils
import com.valdenix.ai.R
import com.valdenix.ai.activity.SelectDictionaryActivity
import com.valdenix.ai.common.RefreshSelfBuildDictionaryListEvent
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.NetworkUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.vo.AddDictionaryRequest
import com.valdenix.ai.vo.UpdateBookRequest
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_edit_dictionary_name_layout.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class EditDictionaryNameDialogFragment : DialogFragment() {

    /**
     * These four fields are public, but initView overwrites srcBookName, bookId and from with the
     * argument values, so values set before the dialog shows are lost; a missing argument leaves
     * them null, and only updateCallBack survives.
     */
    var srcBookName: String? = ""
    var bookId:Int? = 0
    /**
     * Called only after a successful rename, with the trimmed new name.
     */
    var updateCallBack: UpdateCallBack? = null
    var from:String? = null
    private val mDisposable = CompositeDisposable()

    interface UpdateCallBack {
        fun success(bookName:String)
    }


    companion object {
        /**
         * Compared against getLength, not String.length, so the limit allows 24 narrow characters
         * or 12 characters that getLength counts as 2, for example Chinese ones.
         */
        const val NAME_MAX_LENGTH = 24   //词典名称最大长度
        private const val TAG = "EditDictionaryNameDialog"
        private const val EXTRA_BOOK_NAME = "extra_book_name"
        private const val EXTRA_BOOK_ID = "extra_book_id"
        private const val EXTRA_FROM = "extra_from"

        @JvmStatic
        fun newInstance(): EditDictionaryNameDialogFragment {
            return EditDictionaryNameDialogFragment()
        }

        @JvmStatic
        fun newInstance(bookName:String,bookId:Int): EditDictionaryNameDialogFragment {
            val editDictionaryNameDialogFragment = EditDictionaryNameDialogFragment()
            val bundle = Bundle()
            // The values are stored with putSerializable and read back in initView through
            // Bundle.get with safe casts, so the keys and types here must match those reads.
            bundle.putSerializable(EXTRA_BOOK_NAME, bookName)
            bundle.putSerializable(EXTRA_BOOK_ID, bookId)
            editDictionaryNameDialogFragment.arguments = bundle
            return editDictionaryNameDialogFragment
        }

        @JvmStatic
        fun newInstance(from: String): EditDictionaryNameDialogFragment {
            val editDictionaryNameDialogFragment = EditDictionaryNameDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_FROM, from)
            editDictionaryNameDialogFragment.arguments = bundle
            return editDictionaryNameDialogFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window is configured before the layout is inflated: 288dp wide, height wrapping the
        // content, half-dark dim and the rounded white background, with decor padding removed so
        // the background fits the content.
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawableResource(R.drawable.library_white_corner_12_bg)
            it.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = it.attributes
            layoutParams.width = 288f.dp2px()
            layoutParams.dimAmount = 0.5f   //背景遮罩的暗度
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
        //点击空白处不可关闭
        isCancelable = false
        return inflater.inflate(R.layout.fragment_edit_dictionary_name_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        srcBookName = arguments?.get(EXTRA_BOOK_NAME) as? String
        bookId = arguments?.get(EXTRA_BOOK_ID) as? Int
        from = arguments?.get(EXTRA_FROM) as? String

        // Example: newInstance("Words", 5) gives the change title, the name prefilled with the
        // cursor at the end and submit enabled. newInstance("Words", 0), newInstance() and
        // newInstance(from) all give the add title with an empty field.
        when {
            srcBookName.isNullOrEmpty() -> {
                tv_title.text = getString(R.string.add_dictionary)
            }
            bookId != 0 -> {
                tv_title.text = getString(R.string.change_dictionary)
                et_dictionary_name.setText(srcBookName)
                et_dictionary_name.setSelection(srcBookName!!.length)
                setSubmitEnable(true)
            }
            else -> {
                tv_title.text = getString(R.string.add_dictionary)
            }
        }

        // The keyboard opens 300 ms after setup on the main thread. The timer sits in mDisposable,
        // so it is cancelled if the view is destroyed first.
        mDisposable.add(Observable.timer(300,TimeUnit.MILLISECONDS).ioToMain().subscribe {
            // 弹出软键盘
            KeyboardUtils.showSoftInput(et_dictionary_name)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes pending requests and timers but leaves the container usable if the view
        // is created again.
        mDisposable.clear()
    }

    private fun initListener() {
        et_dictionary_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Trimming means a name of only spaces keeps submit disabled and hides the clear
                // icon.
                if (s.toString().trim().isNotEmpty()) {
                    setSubmitEnable(true)
                } else {
                    setSubmitEnable(false)
                }
            }
        })

        tv_sure.setOnFastClickListener {
            //注意并不是要求长度小于24个字 而是长度
            val editTextContent = getEditTextContent()
            val len = getLength(editTextContent)

            // Example: "ab词典" weighs 1+1+2+2 = 6 and passes; 13 Chinese characters weigh 26 and
            // only show the hint toast.
            if (len > NAME_MAX_LENGTH) {
                ToastUtil.show(getString(R.string.edit_dictionary_hint))
                return@setOnFastClickListener
            } else if (len == 0) {
                return@setOnFastClickListener
            }

            // Add mode is chosen by the same test initView used for the add title, so the title
            // and the request always agree.
            if (srcBookName.isNullOrEmpty() || bookId == 0) {  // 添加
                addDictionary()
            } else {
                //更新
                updateDictionary()
            }
        }

        tv_cancel.setOnClickListener {
            KeyboardUtils.hideSoftInput(et_dictionary_name)
            dismissAllowingStateLoss()
        }

        iv_clear.setOnClickListener {
            et_dictionary_name.setText("")
        }


    }

    private fun updateDictionary() {
        // The comparison uses the trimmed text, so an unchanged name, even with extra spaces,
        // closes the dialog without a network call.
        if (srcBookName == getEditTextContent()) {
            dismissAllowingStateLoss()
            return
        }

        if (!NetworkUtil.isNetAvailable(requireContext())) {
            ToastUtil.show("当前无网络，请稍后再试")
            return
        }

        // On success the caller gets the new name through updateCallBack and the list is refreshed
        // through EventBus; on failure the error is only logged and the dialog stays open for
        // another try.
        mDisposable.add(GtApiRepository.instance.updateBook(UpdateBookRequest(bookId!!,getEditTextContent())).ioToMain().subscribe({
            ToastUtil.show("修改成功")
            // 刷新Dictionary data
            updateCallBack?.success(getEditTextContent())
            KeyboardUtils.hideSoftInput(et_dictionary_name)
            EventBus.getDefault().post(RefreshSelfBuildDictionaryListEvent())
            dismissAllowingStateLoss()
        },{
            Blog.e(TAG,"updateBook failed $it")
        }))
    }

    //添加词典
    private fun addDictionary() {
        if (!NetworkUtil.isNetAvailable(requireContext())) {
            ToastUtil.show("当前无网络，请稍后再试")
            return
        }

        // The request carries only the trimmed name; the server response value is not used.
        mDisposable.add(GtApiRepository.instance.addBook(AddDictionaryRequest(getEditTextContent()))
            .ioToMain().subscribe({
            KeyboardUtils.hideSoftInput(et_dictionary_name)
            dismissAllowingStateLoss()
            ToastUtil.show("添加成功")
            // 打开自建词典列表，或通知刷新自建词典列表
            from.let { f ->
                if (f.isNullOrEmpty()) {
                    SelectDictionaryActivity.start(requireContext() , getString(R.string.self_build_dictionary))
                }else {
                    EventBus.getDefault().post(RefreshSelfBuildDictionaryListEvent())
                }
            }
        },{
            // On failure the dialog stays open with the text intact, so the user can submit again.
            ToastUtil.show("添加失败")
            Blog.e(TAG,"addBook failed $it")
        }))
    }


    /**
     * 控制清除按钮与提交按钮的状态
     */
    private fun setSubmitEnable(isEnable: Boolean) {
        // The clear icon is shown whenever submit is enabled and hidden otherwise; the branch
        // below sets the same visibility again while choosing the drawable.
        if (isEnable) {
            iv_clear.visibility = View.VISIBLE
        }else {
            iv_clear.visibility = View.GONE
        }

        val canClickBg = if (isEnable) {
            iv_clear.visibility = View.VISIBLE
            ContextCompat.getDrawable(requireContext(), R.drawable.library_submit_can_click_gradient_bg)
        } else {
            iv_clear.visibility = View.GONE
            ContextCompat.getDrawable(requireContext(), R.drawable.library_submit_default_gradient_bg)
        }
        // Both the background and isEnabled are switched, so a disabled button looks inactive and
        // ignores clicks.
        tv_sure.background = canClickBg
        tv_sure.isEnabled = isEnable
    }

    /**
     * Every caller works on this trimmed text: length check, add, rename and the unchanged-name
     * test.
     */
    private fun getEditTextContent(): String {
        return et_dictionary_name.text.toString().trim()
    }

    /**
     * 获取文本内容字数长度（包含中文、全角、半角）
     *
     * @param value 文本内容
     */
    fun getLength(value: String): Int {
        var valueLength = 0
        val chinese = "[\u0391-\uFFE5]"
        //获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (i in value.indices) {
            //获取一个字符
            val temp = value.substring(i, i + 1)
            //判断是否为中文字符
            valueLength += if (temp.matches(Regex(chinese))) {
                //中文字符长度为2
                2
            } else {
                //其他字符长度为1
                1
            }
        }
        return valueLength
    }
}
