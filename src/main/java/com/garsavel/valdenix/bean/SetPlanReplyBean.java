/*
 * Two String fields, both defaulting to empty rather than null.
 */
package com.garsavel.valdenix.bean;

public
class SetPlanReplyBean {

    public
    String opt = "";
    public
    String bi = "";
}
