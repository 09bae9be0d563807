// Stand-in for AndroidPicker WheelPicker (not served here): turns the text of an address data file into the province, city, county tree.
package com.github.gzuliyujiang.wheelpicker.contract;

import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;

import java.util.List;

public interface AddressParser {
    List<ProvinceEntity> parseData(String text);
}
