/*
 * Binds each self-built dictionary to a pageable list row. The display name is written to both the
 * cover caption and the title, along with the word count, the last update date and the cover
 * image.
 */
package com.valdenix.ai.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.vo.SelfBuildDictionaryData

class SelfBuildDictionaryListAdapter(mDataSource: MutableList<SelfBuildDictionaryData>) :
    BaseQuickAdapter<SelfBuildDictionaryData, BaseViewHolder>(R.layout.self_build_dictionary_list_item_layout,mDataSource) ,LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: SelfBuildDictionaryData) {
        holder.setText(R.id.tv_self_book_cover_name, item.showName)
        holder.setText(R.id.tv_self_book_name, item.showName)
        // The prefix and suffix read as "has N words", so a wordCount of 0 shows as zero words.
        holder.setText(R.id.tv_self_book_words_count,"共有${item.wordCount}词")
        // updateTime is treated as epoch milliseconds and formatted with the yyyy.MM.dd pattern
        // after the "updated on" prefix.
        holder.setText(R.id.tv_self_book_update_time,"更新于${TimeUtils.millis2String(item.updateTime,"yyyy.MM.dd")}")
        Glide.with(AppConfig.getApplication()).load(item.imageUrl).into(holder.getView<ImageView>(R.id.iv_self_book_cover))
    }
}
