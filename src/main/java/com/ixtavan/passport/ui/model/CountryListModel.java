package com.ixtavan.passport.ui.model;

/**
 * One row of the country list: a letter header or a country entry, chosen by viewType.
 */
public class CountryListModel {

    // 0 letter 1 item
    public int viewType;
    // 分类标题
    public String letterTitle;
    // choose letter
    public String letterName;
    // localize name
    public String countryName;
    // country code
    public String countryCode;
    // country code miniLogo
    public String icon;
    // country code like +86
    public String code;
}
