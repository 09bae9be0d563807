/*
 * Binds each self-built dictionary to an item showing its display name and cover image. The
 * constructor passes only the layout, so the data has to be supplied to the adapter afterwards.
 */
package com.valdenix.ai.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.vo.SelfBuildDictionaryData

class SelfBuildDictionaryAdapter : BaseQuickAdapter<SelfBuildDictionaryData, BaseViewHolder>(
    R.layout.self_build_dictionary_item_layout
) {

    override fun convert(holder: BaseViewHolder, item: SelfBuildDictionaryData) {
        holder.setText(cn.valdenix.zhineng.R.id.tv_book_name, item.showName)
        // Glide is given the application context, so the image load follows the application's
        // lifecycle rather than the hosting screen's.
        Glide.with(AppConfig.getApplication()).load(item.imageUrl).into(holder.getView<ImageView>(R.id.iv_self_book_cover))
    }
}
