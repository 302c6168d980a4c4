package com.quavoto.plugins.item;

/**
 * Size and place of a native ad, with the origin at the bottom-left corner.
 */
public class DisplayInfo {
    public int width;
    public int height;
    /**
     * Counted from the bottom-left, so y grows upward, unlike Android view coordinates, where y
     * grows downward.
     */
    public int xByLeftBottom;
    public int yByLeftBottom;
}
