/*
 * Result callback for a lookup of several toggles: the list or the failure.
 */
package com.ixtavan.rock;

import com.ixtavan.rock.http.pojo.Toggle;

import java.util.List;

public interface TogglesCallback {
    void onSuccess(List<Toggle> toggles);

    void onFailure(Exception e);
}
