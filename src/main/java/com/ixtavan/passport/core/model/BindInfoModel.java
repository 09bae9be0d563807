/*
 * Lists entries pairing a registration type with its bind flag and identity.
 */
package com.ixtavan.passport.core.model;

import java.util.List;

/**
 * 账号绑定信息
 */
public class BindInfoModel {

    public List<BindInfo> bindInfoList;

    public static class BindInfo {
        public int registerType;
        public boolean hasBind;
        public String identity;
    }
}
