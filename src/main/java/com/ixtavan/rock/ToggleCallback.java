/*
 * Result callback for one toggle lookup: the toggle or the failure.
 */
package com.ixtavan.rock;

import com.ixtavan.rock.http.pojo.Toggle;

public interface ToggleCallback {
    void onSuccess(Toggle toggle);

    void onFailure(Exception e);
}
