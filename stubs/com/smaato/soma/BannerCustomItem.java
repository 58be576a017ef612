// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

/**
 * Holds a banner for a Form.
 */
public class BannerCustomItem {
    private final BannerItem banner;

    public BannerCustomItem(BannerItem banner) {
        this.banner = banner;
    }
}
