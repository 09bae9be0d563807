/*
 * Opens wheel pickers for a date or for a province, city and county address. Each method casts the
 * given context to an Activity to build the picker. It also casts that context to a
 * picked-listener interface to receive the result, so the calling Activity must implement that
 * interface.
 */
package com.valdenix.ai.widget

import android.app.Activity
import android.content.Context

import androidx.core.content.ContextCompat

import com.valdenix.ai.R
import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser

object WheelPickerUtil {
     fun showDate(context: Context) {
        val picker = DatePicker(context as Activity)
        val wheelLayout = picker.wheelLayout
        wheelLayout.setDateMode(0)
        wheelLayout.setDateFormatter(UnitDateFormatter())
        // Dates can be picked from 1 January 1900 to today, and today is preselected.
        wheelLayout.setRange(
            DateEntity.target(1900, 1, 1),
            DateEntity.today(), DateEntity.today()
        )
        wheelLayout.setCurtainEnabled(true)
        wheelLayout.setTextColor(ContextCompat.getColor(context, R.color.color_1B1E2E))
        // A non-null context that does not implement OnDatePickedListener makes this cast throw.
        picker.setOnDatePickedListener(context as OnDatePickedListener?)
        picker.getWheelLayout().setResetWhenLinkage(false)
        picker.show()
    }

    /** 展示省市县地址 */
     fun showAddress(context: Context) {
        val picker = AddressPicker(context as Activity)
        picker.setAddressMode(0)
        // Address data comes from area.json. Province and city entries are read through code, name
        // and children fields, while county entries use only code and name.
        picker.setAddressMode("area.json", 0, AddressJsonParser.Builder()
            .provinceCodeField("code")
            .provinceNameField("name")
            .provinceChildField("children")
            .cityCodeField("code")
            .cityNameField("name")
            .cityChildField("children")
            .countyCodeField("code")
            .countyNameField("name")
            .build()
        )
        picker.setOnAddressPickedListener(context as OnAddressPickedListener)
        picker.show()
    }
}
