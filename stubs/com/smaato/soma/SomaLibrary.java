// Stand-in for the SOMA ad SDK (com.smaato.soma), which no registry serves: only what the game calls.
package com.smaato.soma;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;

/**
 * The ad library. The game's own unnamed.BannerLoader is its only implementation.
 */
public abstract class SomaLibrary {

    /**
     * Where the library reads its URLs from, in place of Connector.
     */
    public interface ConnectionSource {
        InputStream open(String url) throws IOException;

        void close(String url) throws IOException;
    }

    private static SomaLibrary instance;

    /** The MIDlet's callback. */
    protected SomaActionCallback a;

    /** The publisher id. */
    protected long b_2;

    /** Connection source; null means Connector. */
    protected ConnectionSource c;

    protected int numberOfCachedBanners;

    public static synchronized SomaLibrary getInstance(long publisherId, long applicationId, long[] adSpaceIds,
                                                       Display display, SomaActionCallback callback) {
        if (instance == null) {
            instance = new unnamed.BannerLoader();
        }
        instance.a(publisherId, applicationId, adSpaceIds, display, callback, false);
        return instance;
    }

    protected void a(long publisherId, long applicationId, long[] adSpaceIds, Display display,
                     SomaActionCallback callback, boolean flag) {
        b_2 = publisherId;
        a = callback;
    }

    public void setNumberOfCachedBanners(int number) {
        numberOfCachedBanners = number;
    }

    public abstract void setServerLiveMode(boolean live);

    public abstract BannerItem getBanner(long adSpaceId) throws SynchronizationException;

    public abstract boolean handleBannerAction(BannerItem bannerItem);

    public abstract void exit();
}
