// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

/**
 * One ad of the server's answer, with its loaded image data.
 */
public class BannerDescription {
    private final BannerAction action;
    private Object data;

    public BannerDescription(long id, String type, boolean cacheOnly, String logId, long start, long end, int max,
                             BannerAction action) {
        this.action = action;
    }

    public BannerAction getAction() {
        return action;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
