/*
 * Binds a bound-device row, showing a connected section with a battery icon or a disconnected
 * section with an optional heading.
 */
package com.valdenix.ai.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R
import com.valdenix.ai.vo.BindDeviceItemData

class  DeviceListAdapter(private val mData: MutableList<BindDeviceItemData>) : BaseQuickAdapter<BindDeviceItemData, BaseViewHolder>(R.layout.bind_device_layout, mData) {
    /**
     * Every optional view is hidden first because holders are reused, so a row never keeps a
     * heading, status or battery icon from an earlier item. Each branch below then shows only what
     * it needs.
     */
    override fun convert(holder: BaseViewHolder, item: BindDeviceItemData) {
        holder.setText(cn.valdenix.zhineng.R.id.tv_device_name, item.deviceNikeName)
        holder.setGone(cn.valdenix.zhineng.R.id.tv_title, true)
        holder.setGone(R.id.tv_connecting, true)
        holder.setGone(R.id.tv_disconnect, true)
        holder.setGone(R.id.iv_electricity, true)
        // A connected row always shows its heading "已连接设备" and the connecting status.
        if (item.isConnecting) {
            holder.setText(cn.valdenix.zhineng.R.id.tv_title, "已连接设备")
            holder.setGone(cn.valdenix.zhineng.R.id.tv_title, false)
            holder.setGone(R.id.tv_connecting, false)
            // -1 means no reading, so the icon stays hidden.
            when (val electricity = item.electricity) {
                -1 -> {
                    holder.setGone(R.id.iv_electricity, true)
                }
                else -> {
                    holder.setGone(R.id.iv_electricity, false)
                    // Readings map to five icons by range. For example, 3 shows the empty icon, 30
                    // falls in 26..50 and shows the half icon, and 100 shows the full icon.
                    when {
                        electricity <= 3 -> {
                            holder.setImageResource(R.id.iv_electricity, R.mipmap.icon_electricity_0)
                        }
                        electricity in 4..25 -> {
                            holder.setImageResource(R.id.iv_electricity, R.mipmap.icon_electricity_25)
                        }
                        electricity in 26..50 -> {
                            holder.setImageResource(R.id.iv_electricity, R.mipmap.icon_electricity_50)
                        }
                        electricity in 51..75 -> {
                            holder.setImageResource(R.id.iv_electricity, R.mipmap.icon_electricity_75)
                        }
                        electricity in 76..100 -> {
                            holder.setImageResource(R.id.iv_electricity, R.mipmap.icon_electricity_100)
                        }
                    }
                }
            }
        } else {
            // Among the disconnected rows, only those with isShowTitle get the "未连接设备" heading.
            if (item.isShowTitle) {
                holder.setText(cn.valdenix.zhineng.R.id.tv_title, "未连接设备")
                holder.setGone(cn.valdenix.zhineng.R.id.tv_title, false)
            }
            holder.setGone(R.id.tv_disconnect, false)
        }
    }
}
