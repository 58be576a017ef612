// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

/**
 * What a banner does when chosen: for type LINK, open the target.
 */
public class BannerAction {
    private final String type;
    private final String target;

    public BannerAction(String type, String acc, String target, String source) {
        this.type = type;
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }
}
