/*
 * A mutable width and height pair filled by DisplayUtils; for example, 480 by 800 prints as
 * 480x800.
 */
package com.ixvator.sdk.util;

/**
 * The screen size in pixels; toString gives it as the "adsize" parameter, width x height.
 */
public class ScreenSize {
    public int width;
    public int height;

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
