package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics (not served for the host). manipulation is 0,
 * 8192 (flip horizontal), 16384 (flip vertical) or 180 (turn 180 degrees).
 */
public interface DirectGraphics {
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
