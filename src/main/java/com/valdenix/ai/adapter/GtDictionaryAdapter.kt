/*
 * Binds a recommended-book row: name, up to three introduction lines, study count and cover image.
 * The cover is loaded through Glide with the application context, so the request is not tied to an
 * activity's lifecycle.
 */
package com.valdenix.ai.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.vo.BookRecommendResponse

class GtDictionaryAdapter(mDataSource: MutableList<BookRecommendResponse>) : BaseQuickAdapter<BookRecommendResponse, BaseViewHolder>(R.layout.recommend_item_layout, mDataSource), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: BookRecommendResponse) {
        holder.setText(cn.valdenix.zhineng.R.id.tv_book_name, item.showName)
        // Only the first three introductions are shown and extra entries are ignored. With fewer
        // than three, the unused tip views are left empty, not with a reused holder's text.
        holder.setText(R.id.tv_book_tip1, "")
        holder.setText(R.id.tv_book_tip2, "")
        holder.setText(R.id.tv_book_tip3, "")
        for (i in item.authorIntroduction.indices) {
            if (i == 0) {
                holder.setText(R.id.tv_book_tip1, item.authorIntroduction[i])
            } else if (i == 1) {
                holder.setText(R.id.tv_book_tip2, item.authorIntroduction[i])
            } else if (i == 2) {
                holder.setText(R.id.tv_book_tip3, item.authorIntroduction[i])
            }
        }
        // studyNumber is shown as it is, with no formatting.
        holder.setText(R.id.tv_study_number, item.studyNumber)
        val ivBook = holder.getView<ImageView>(cn.valdenix.zhineng.R.id.iv_book_cover)
        // The default avatar serves both while loading and when loading fails, so the cover view
        // is never left showing a recycled row's image.
        Glide.with(AppConfig.application).load(item.imageUrl).apply(RequestOptions().error(R.drawable.library_icon_default_avatar).placeholder(R.drawable.library_icon_default_avatar)).into(ivBook)
    }
}
