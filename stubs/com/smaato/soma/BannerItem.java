// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A banner that paints itself and takes keys.
 */
public abstract class BannerItem {
    protected final int width;
    protected final int height;
    private final BannerDescription description;
    private Command command;
    private SomaLibrary parent;

    protected BannerItem(int width, int height, BannerDescription description) {
        this.width = width;
        this.height = height;
        this.description = description;
    }

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    public abstract boolean keyPressed(int keyCode);

    public abstract boolean pointerPressed(int x, int y);

    public boolean handleKeyPressed(int keyCode, int gameAction) {
        return keyPressed(keyCode);
    }

    public boolean handleKeyReleased(int keyCode, int gameAction) {
        return false;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public Command getCommand() {
        return command;
    }

    public void setParent(SomaLibrary parent) {
        this.parent = parent;
    }

    public BannerDescription getDescription() {
        return description;
    }
}
