/*
 * One toggle as sent by the service and stored by ToggleCache: Gson fills the private fields by
 * reflection, and the cache keys each toggle by toggleName.
 */
package com.ixtavan.rock.http.pojo;

import java.util.Map;

public class Toggle {

    private String toggleName;

    private boolean allow;

    private Map<String, String> params;

    private String assignment;

    public String getToggleName() {
        return toggleName;
    }

    public void setToggleName(String toggleName) {
        this.toggleName = toggleName;
    }

    public boolean isAllow() {
        return allow;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getAssignment() {
        return assignment;
    }
}
