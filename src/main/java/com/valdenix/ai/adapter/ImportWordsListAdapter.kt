/*
 * Binds each WordDetailData in the import word list to a row showing the word, an optional
 * phonetic line and one paraphrase rendered as HTML. Through LoadMoreModule, BaseQuickAdapter can
 * append further pages to the data list passed to the constructor.
 */
package com.valdenix.ai.adapter

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R
import com.valdenix.ai.vo.WordDetailData

class ImportWordsListAdapter(data: MutableList<WordDetailData>) :
    BaseQuickAdapter<WordDetailData, BaseViewHolder>(
        R.layout.import_word_list_item_layout,
        data
    ),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WordDetailData) {
        holder.setText(cn.valdenix.zhineng.R.id.tv_word, item.word)
        // Phonetics show only when both the British and the American values are non-empty.
        // Otherwise the view is hidden with setGone, so a single value on its own is never shown.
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


        // Fall back from high school to middle school to primary paraphrase, then to the plain explanation
        var showParaphrase = item.highTextbookParaphrase
        if (showParaphrase.isEmpty()) {
            showParaphrase = item.middleTextbookParaphrase
            if (showParaphrase.isEmpty()) {
                showParaphrase = item.primaryTextbookParaphrase
                if (showParaphrase.isEmpty()) {
                    showParaphrase = item.explain
                }
            }
        }

        // Html.fromHtml renders any markup in the chosen text. When all three textbook paraphrases
        // are empty, this is the explain field, even if that is empty too.
        holder.setText(cn.valdenix.zhineng.R.id.tv_paraphrase, Html.fromHtml(showParaphrase))
    }
}
