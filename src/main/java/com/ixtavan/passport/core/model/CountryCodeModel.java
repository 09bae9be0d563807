/*
 * Groups country dialing codes under an index letter. Only the inner entries are Serializable, so
 * a single entry can be serialized but a whole group cannot.
 */
package com.ixtavan.passport.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 国家区号分组
 */
public class CountryCodeModel {

    // 索引字母
    public String name;
    // 分组标题
    public String title;
    public List<CountryCode> data;

    public static class CountryCode implements Serializable {
        public String countryCode;
        public String countryName;
        // 区号，如+86
        public String code;
        public String icon;
    }
}
