/*
 * Binds a dictionary cover row with its title, publisher and word count, then loads the cover
 * image. convert also writes stage, and for ordinal-cover stages bookCoverIndex, into each item
 * before BookCoverUtil.getCover reads it. The items are changed as a side effect of being
 * displayed.
 */
package com.valdenix.ai.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R
import com.valdenix.ai.common.BookCoverUtil
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.PublisherItemData

import java.util.Locale

class DictionaryListAdapter(val mStage: String, mData: MutableList<DictionaryData>, private val mPublishList: List<PublisherItemData>) : BaseQuickAdapter<DictionaryData, BaseViewHolder>(R.layout.dictionary_item_layout, mData), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DictionaryData) {
        holder.setText(cn.valdenix.zhineng.R.id.tv_title, item.showName)
        holder.setText(R.id.tv_thumbTitle, item.publishingCompanyName)
        holder.setText(cn.valdenix.zhineng.R.id.tv_word_count, String.format(Locale.getDefault(), "共%s词", item.wordCount))
        if (BookCoverUtil.isOrdinalBookCover(mStage)) {
            // The index is "publisherIndex,rowIndex". For example, a publisher at position 2 in
            // mPublishList and an item at position 5 in data give "2,5". indexOf searches the list
            // and uses equals, so the first equal item's position is used.
            item.bookCoverIndex = getCoverOuterIndex(item).toString() + "," + data.indexOf(item).toString()
            holder.setText(cn.valdenix.zhineng.R.id.tv_cover_title, item.publishName)
            holder.setText(cn.valdenix.zhineng.R.id.tv_cover_subtitle, item.gradeName)
        }
        // Set before getCover below, which receives this same item.
        item.stage = mStage
        Glide.with(AppConfig.application).load(BookCoverUtil.getCover(item)).into(holder.getView<ImageView>(R.id.im_cover))
    }

    /**
     * Returns the last matching position, or 0 when no publisher name matches. A missing publisher
     * therefore gets the same index as the first one.
     */
    private fun getCoverOuterIndex(item: DictionaryData): Int {
        var index = 0
        for (k in mPublishList.indices) {
            if (mPublishList[k].publisherName == item.publishName) {
                index = k
            }
        }
        return index
    }
}
