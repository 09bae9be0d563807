/*
 * Callback told whether a sync ended in success or failure.
 */
package com.ixtavan.rock;

public interface SyncListener {
    void onSyncFinished(boolean success);
}
