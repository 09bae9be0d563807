package com.garsavel.valdenix;

public class UnitBean{
    // 对应 unitInfo 中的 "c"、"wn"、"of"
    public String unitName;
    public int totalNum;
    /**
     * This is an absolute file position, written as a 4-byte field through an int cast.
     */
    public long offset;
}
