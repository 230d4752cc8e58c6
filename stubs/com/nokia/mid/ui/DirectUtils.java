/*
 * Stand-in for Nokia's UI API class of the same name, which no registry serves. The game only
 * calls getDirectGraphics and draws with MIDP's own Graphics, so the same Graphics is handed back.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static Graphics getDirectGraphics(Graphics g) {
        return g;
    }
}
