/*
 * Stand-in for Nokia's UI API class of the same name, which no registry serves: a Canvas that
 * covers the whole screen, done here with MIDP 2.0's setFullScreenMode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
