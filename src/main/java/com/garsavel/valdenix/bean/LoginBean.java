/*
 * Plain holder of four String fields, all null until assigned, with a toString that quotes each
 * value; unlike DownloadBean it is not Serializable.
 */
package com.garsavel.valdenix.bean;

public
class LoginBean {
    public  String di;
    public  String series;
    public  String handle;
    public  String sign;
    
    @Override public
    String toString () {
        return "LoginBean{" +
                "di='" + di + '\'' +
                ", series='" + series + '\'' +
                ", handle='" + handle + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
