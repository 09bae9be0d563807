/*
 * Binds words to list rows and chooses which textbook paraphrase to show from mStage, falling back
 * across the other stages when that one is empty. A select mode, switched with isSelectState, adds
 * a check icon that follows each item's selected flag. convert reads the flag only when a row is
 * bound, so after changing it the caller must refresh the rows for them to update.
 */
package com.valdenix.ai.adapter

import android.text.Html
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R
import com.valdenix.ai.vo.WordDetailData

class WordsListAdapter(
    val mStage: String,
    data: MutableList<WordDetailData>,
) : BaseQuickAdapter<WordDetailData, BaseViewHolder>(
    R.layout.word_list_item_layout,
    data
),
    LoadMoreModule {


    /**
     * When false, the check icon is hidden and item.selected is ignored.
     */
    var isSelectState = false

    override fun convert(holder: BaseViewHolder, item: WordDetailData) {
        holder.setText(cn.valdenix.zhineng.R.id.tv_word, item.word)
        if (item.engPhonetic.isNotEmpty() && item.usaPhonetic.isNotEmpty()) {
            holder.setText(
                R.id.tv_phonetic,
                String.format(
                    "英%s   美%s",
                    item.engPhonetic,
                    item.usaPhonetic
                )
            )
            holder.setGone(R.id.tv_phonetic, false)
        } else {
            holder.setGone(R.id.tv_phonetic, true)
        }

        // mStage must exactly match one of the Chinese labels for primary, middle or high school.
        // Any other value gives an empty string and goes straight to the fallback. For example,
        // with stage 初中 and an empty middle paraphrase, the high school paraphrase is shown if
        // present, and then the primary one.
        val showParaphrase = when (mStage) {
            "小学" -> {
                item.primaryTextbookParaphrase
            }

            "初中" -> {
                item.middleTextbookParaphrase
            }

            "高中" -> {
                item.highTextbookParaphrase
            }

            else -> ""
        }
        // Without a paraphrase for the current stage, fall back from high to middle to primary, then to the explanation
        var finalParaphrase = showParaphrase
        if (finalParaphrase.isEmpty()) {
            finalParaphrase = item.highTextbookParaphrase
            if (finalParaphrase.isEmpty()) {
                finalParaphrase = item.middleTextbookParaphrase
                if (finalParaphrase.isEmpty()) {
                    finalParaphrase = item.primaryTextbookParaphrase
                    if (finalParaphrase.isEmpty()) {
                        finalParaphrase = item.explain
                    }
                }
            }
        }

        holder.setText(
            cn.valdenix.zhineng.R.id.tv_paraphrase,
            Html.fromHtml(finalParaphrase)
        )

        if (isSelectState) {
            holder.setVisible(R.id.iv_select_check, true)
            if (item.selected) {
                holder.setImageDrawable(
                    R.id.iv_select_check,
                    ContextCompat.getDrawable(context, R.mipmap.icon_word_select_checked)
                )
            } else {
                holder.setImageDrawable(
                    R.id.iv_select_check,
                    ContextCompat.getDrawable(context, R.mipmap.icon_word_select_uncheck)
                )
            }
        } else {
            // setGone, rather than hiding the view, keeps the icon from taking up any space
            // outside select mode.
            holder.setGone(R.id.iv_select_check, true)
        }
    }
}
