/*
 * Mutable width and height holder filled through setSize, as ScreenUtil does with display metrics.
 */
package com.valdenix.ai.camera.model;

/**
 * Width and height in pixels, of a screen or a photo.
 */
public class CameraSize {
    public int width;
    public int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
