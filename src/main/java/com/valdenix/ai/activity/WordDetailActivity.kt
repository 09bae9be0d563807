/*
 * Shows the details of one word. start() packs a stage, the word and a fallback paraphrase into
 * intent extras, and onCreate reads them back. It then registers an observer on the view model's
 * wordLiveData and asks the view model to load the word. Each emission fills in the paraphrase,
 * the phonetic rows, an HTML block of memory aids, phrases, synonyms and antonyms, and the example
 * sentences. It also wires the two horn icons to audio playback. parseIntent must run first,
 * because initView and initData both read the lateinit word.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.vo.WordDetailData
import com.growingio.android.sdk.autoburry.VdsAgent

class WordDetailActivity : BaseMvvmActivity<WordDetailViewModel>() {

    private lateinit var word: String
    lateinit var mStage: String
    lateinit var mParaphrase: String

    companion object {
        private const val EXTRA_STAGE = "extra_stage"
        private const val EXTRA_WORD = "extra_word"
        private const val EXTRA_PARAPHRASE = "extra_paraphrase"
        const val TAG: String = "WordDetailActivity"

        /**
         * All three values are sent as string extras; parseIntent reads them back under the same
         * keys.
         */
        fun start(activity: Activity, stage: String, word: String, paraphrase: String) {
            Intent(activity, WordDetailActivity::class.java).apply {
                putExtra(EXTRA_STAGE, stage)
                putExtra(EXTRA_WORD, word)
                putExtra(EXTRA_PARAPHRASE, paraphrase)
                activity.startActivity(this)
            }
        }
    }

    override fun getLayout(): Int = R.layout.activity_word_detail

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        // titleTv is assigned only here, and initView writes the title through it, so this must
        // have run before onCreate calls initView or the lateinit access throws.
        titleTv = TitleBarHelper.createMiddleView("", context)
        return titleTv
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering the observer in initView before initData starts the request means the first
        // result is delivered to a live observer.
        parseIntent()
        initView()
        initData()
    }

    private fun parseIntent() {
        // A missing extra becomes an empty string, so every lateinit field is initialised; an
        // empty word is still sent to the view model as a request.
        word = intent.getStringExtra(EXTRA_WORD) ?: ""
        mStage = intent.getStringExtra(EXTRA_STAGE) ?: ""
        mParaphrase = intent.getStringExtra(EXTRA_PARAPHRASE) ?: ""
    }

    private fun initView() {
        titleTv.text = word

        // The body runs again on every emission, re-finding the views and replacing the horn click
        // listeners with ones bound to the new data.
        mViewModel.wordLiveData.observe(this) {
            val wordDetailData = it.wordDetailData

            val memoryCode = it.memoryCode
            val memoryMethod = it.memoryMethod

            // The stage-based paraphrase wins; only when the whole getPhrase chain yields an empty
            // string is the paraphrase passed in through the intent shown.
            findViewById<TextView>(R.id.tv_paraphrase).text =
                Html.fromHtml(getPhrase(wordDetailData).ifEmpty { mParaphrase })

            findViewById<TextView>(R.id.tv_word).apply {
                text = word
            }

            // Each phonetic row and its horn icon are only filled and shown when that phonetic is
            // non-empty.
            if (wordDetailData.engPhonetic.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_eng_phonetic).apply {
                    text = String.format("英%s", wordDetailData.engPhonetic)
                }

                findViewById<ImageView>(R.id.iv_eng_phonetic_horn).visibility = View.VISIBLE
            }

            if (wordDetailData.usaPhonetic.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_usa_phonetic).apply {
                    text = String.format("美%s", wordDetailData.usaPhonetic)
                }

                findViewById<ImageView>(R.id.iv_usa_phonetic_horn).visibility = View.VISIBLE
            }

            // Each present section adds its heading, a line break, the content and a blank line.
            // For example, memoryCode "abc" alone gives "记忆编码：<br>abc<br><br>". The antonym
            // section comes last and adds no trailing breaks.
            val otherContent = StringBuilder()
            if (memoryCode.isNotEmpty()) {
                otherContent.append("记忆编码：").append("<br>").append(memoryCode).append("<br><br>")
            }
            if (memoryMethod.isNotEmpty()) {
                otherContent.append("记忆方法：").append("<br>").append(memoryMethod).append("<br><br>")
            }
            if (wordDetailData.phrase.isNotEmpty()) {
                otherContent.append("短语：").append("<br>").append(wordDetailData.phrase)
                    .append("<br><br>")
            }
            if (wordDetailData.synon.isNotEmpty()) {
                // Line breaks inside the synonym list become "；" so the list reads as one line;
                // "big<br>large" turns into "big；large".
                otherContent.append("同义词：").append("<br>").append(
                    wordDetailData.synon.replace("<br>", "；")
                ).append(
                    "<br><br>"
                )
            }
            if (wordDetailData.anton.isNotEmpty()) {
                otherContent.append("反义词：").append("<br>").append(
                    wordDetailData.anton.replace(
                        "<br>", "；"
                    )
                )
            }

            // An empty builder means no section had content, so the whole view is hidden rather
            // than left blank; VdsAgent is told of the change.
            if (otherContent.isEmpty()) {
                findViewById<TextView>(R.id.tv_other_content).apply {
                    visibility = View.GONE
                    VdsAgent.onSetViewVisibility(this, View.GONE)
                }
            } else {
                findViewById<TextView>(R.id.tv_other_content).text =
                    Html.fromHtml(otherContent.toString())
            }

            if (wordDetailData.example.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_example).apply {
                    // Raw newlines would collapse to spaces when parsed as HTML, so they are
                    // turned into <br> first.
                    text = Html.fromHtml(wordDetailData.example.replace("\n", "<br>"))
                }
                findViewById<ConstraintLayout>(R.id.cl_example_sentences).apply {
                    visibility = View.VISIBLE
                    VdsAgent.onSetViewVisibility(this, View.VISIBLE)
                }
            }

            // Each tap passes the URL from the data of the latest emission and starts a fresh
            // player in the view model.
            findViewById<ImageView>(R.id.iv_eng_phonetic_horn).setOnFastClickListener {
                mViewModel.startPlay(wordDetailData.engPhoneticUrl)
            }

            findViewById<ImageView>(R.id.iv_usa_phonetic_horn).setOnFastClickListener {
                mViewModel.startPlay(wordDetailData.usaPhoneticUrl)
            }
        }
    }

    /**
     * The chain tries the paraphrase picked by mStage first, then high, middle and primary, then
     * explain; the first non-empty one wins. With stage "初中" and an empty middle paraphrase, the
     * high one is returned if set. Any other stage starts from explain.
     */
    private fun getPhrase(wordDetailData: WordDetailData): String {
        val phrase1: String = when (mStage) {
            "小学" -> {
                wordDetailData.primaryTextbookParaphrase
            }

            "初中" -> {
                wordDetailData.middleTextbookParaphrase
            }

            "高中" -> {
                wordDetailData.highTextbookParaphrase
            }

            else -> {
                wordDetailData.explain
            }
        }

        val phrase2 = if (phrase1.isEmpty()) {
            wordDetailData.highTextbookParaphrase
        } else {
            phrase1
        }

        val phrase3 = if (phrase2.isEmpty()) {
            wordDetailData.middleTextbookParaphrase
        } else {
            phrase2
        }

        val phrase4 = if (phrase3.isEmpty()) {
            wordDetailData.primaryTextbookParaphrase
        } else {
            phrase3
        }

        return if (phrase4.isEmpty()) {
            wordDetailData.explain
        } else {
            phrase4
        }
    }

    lateinit var titleTv: TextView

    private fun initData() {
        // The result arrives asynchronously through the observer set up in initView.
        mViewModel.getWordDetail(word)
    }
}
