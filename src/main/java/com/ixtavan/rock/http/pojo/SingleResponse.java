/*
 * Gson target for the reply to a single toggle lookup.
 */
package com.ixtavan.rock.http.pojo;

/**
 * {"data": Toggle}
 */
public class SingleResponse {

    public Toggle data;
}
