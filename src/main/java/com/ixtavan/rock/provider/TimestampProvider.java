/*
 * Returns the current wall-clock time in epoch milliseconds on each call.
 */
package com.ixtavan.rock.provider;

public class TimestampProvider {

    public long provide() {
        return System.currentTimeMillis();
    }
}
