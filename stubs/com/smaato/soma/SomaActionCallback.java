// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

/**
 * What the ad library needs from the MIDlet that uses it.
 */
public interface SomaActionCallback {
    Display getDisplay();

    boolean platformRequest(String url) throws ConnectionNotFoundException;

    void destroyApp(boolean unconditional);
}
