// Stand-in for the GrowingIO SDK (not served here): the settings handed to GrowingIO.startWithConfiguration.
package com.growingio.android.sdk.collection;

/**
 * These settings change nothing here; unlike the GrowingIO SDK, they are only printed in the start
 * log.
 */
public class Configuration {
    boolean trackAllFragments;
    boolean testMode;
    boolean debugMode;
    boolean readClipBoardEnable;
    String channel;

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setReadClipBoardEnable(boolean readClipBoardEnable) {
        this.readClipBoardEnable = readClipBoardEnable;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public String toString() {
        return "trackAllFragments=" + trackAllFragments + ", testMode=" + testMode + ", debugMode=" + debugMode
                + ", readClipBoardEnable=" + readClipBoardEnable + ", channel=" + channel;
    }
}
