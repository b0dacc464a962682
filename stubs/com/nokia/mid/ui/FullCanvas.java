// Stand-in for the Nokia UI API's com.nokia.mid.ui.FullCanvas, which no package
// registry serves. It holds only what app.game.c uses: an abstract Canvas that
// puts itself in full-screen mode. It is compiled with the game but not packed
// into the game jar; offer it to the MIDlet with MicroEmulator's --appclasspath.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
