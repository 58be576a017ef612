/*
 * Fetches ad banners from an ad server and turns them into displayable items. getBanner sizes a
 * request to the current screen and calls getBannerDescriptions. That method builds the query,
 * parses the XML reply and stores a server-issued user id on the first success. It then downloads
 * each ad's image bytes, which getBanner decodes into ImageBannerItem objects. handleBannerAction
 * later opens LINK targets through the platform. adServerUrl, switched by setServerLiveMode, and
 * userSession are shared by every request.
 */
package unnamed;

import com.smaato.soma.BannerAction;
import com.smaato.soma.BannerCustomItem;
import com.smaato.soma.BannerDescription;
import com.smaato.soma.BannerItem;
import com.smaato.soma.SomaActionCallback;
import com.smaato.soma.SomaLibrary;
import com.smaato.soma.SynchronizationException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Loads image banners from the ad server.
 */
public final class BannerLoader extends SomaLibrary {

    private static final String DEV_AD_URL = "http://dev.soma.smaato.com:8080/wap/reqAd.jsp";
    private static final String PROD_AD_URL = "http://soma.smaato.com/oapi/reqAd.jsp";
    /**
     * Requests go to the development endpoint until setServerLiveMode(true) is called.
     */
    private String adServerUrl = DEV_AD_URL;
    /**
     * Stays null when nothing is stored. While null, the query carries no user parameter, and the
     * next successful response may supply one.
     */
    private SomaUserId userSession;
    /**
     * One command instance is attached to every banner item this loader creates.
     */
    private Command adSiteCommand = new Command("Ad site",Command.ITEM, 5);

    /**
     * A failed load of the stored session is swallowed, leaving userSession null so a later
     * successful request can create and save one.
     */
    public BannerLoader() {
        try {
            userSession = SomaUserId.load();
        } catch (Exception e) {
            // no stored user session
        }
    }

    @Override
    protected final void a(long aAdSpaceId, long l, long[] aBeacons, Display theDisplay, SomaActionCallback callback, boolean flag) {
        super.a(aAdSpaceId, l, aBeacons, theDisplay, callback, flag);
    }

    public final void exit() {
    }

    /**
     * Asks for a single ad sized to the current display and decodes each returned byte array with
     * Image.createImage, which throws if the bytes are not a supported image. Only the first item
     * is returned. An empty server reply becomes a SynchronizationException rather than an empty
     * result.
     */
    public final BannerItem getBanner(long aAdSpaceId) throws SynchronizationException {
        BannerDescription[] ds = getBannerDescriptions(aAdSpaceId, 1, getAvailableDisplayWidth(), getAvailableDisplayHeight());
        if (ds.length == 0) {
            throw new SynchronizationException("no ads");
        }
        BannerItem[] items = new BannerItem[ds.length];
        for (int i = 0; i < ds.length; i++) {
            BannerDescription description = ds[i];
            // The cast holds because getBannerDescriptions stores a byte array via setData before
            // returning each description.
            byte[] data = (byte[]) description.getData();
            Image image = Image.createImage(data, 0, data.length);
            BannerItem item = new ImageBannerItem(image, description);
            item.setCommand(adSiteCommand);
            item.setParent(this);
            items[i] = item;
        }
        return items[0];
    }

    /**
     * Falls back to 240 when a is null, when there is no display, or when nothing is current. With
     * a current Canvas, its own getWidth is read instead.
     */
    private int getAvailableDisplayWidth() {
        int w = 240;
        if(a == null){
            return w;
        }
        Display theDisplay = a.getDisplay();
        if(theDisplay != null){
            Displayable cur = theDisplay.getCurrent();
            if(cur != null){
                w = cur.getWidth();
                if(cur instanceof Canvas){
                    w = ((Canvas)cur).getWidth();
                }
            }
        }
        return w;
    }

    /**
     * Uses the same fallback chain as the width, with 320 as the default. A portrait screen with
     * nothing current therefore requests 240x320.
     */
    private int getAvailableDisplayHeight() {
        int h = 320;
        if(a == null){
            return h;
        }
        Display theDisplay = a.getDisplay();
        if(theDisplay != null){
            Displayable cur = theDisplay.getCurrent();
            if(cur != null){
                h = cur.getHeight();
                if(cur instanceof Canvas){
                    h = ((Canvas)cur).getHeight();
                }
            }
        }
        return h;
    }

    /**
     * Builds items exactly as getBanner does, but returns the whole array instead of only its
     * first element.
     */
    private BannerItem[] loadBanners(long aAdSpaceId, int noOfAds) throws SynchronizationException {

        BannerDescription[] ds = getBannerDescriptions(aAdSpaceId, 1, getAvailableDisplayWidth(), getAvailableDisplayHeight());
        if (ds.length == 0) {
            throw new SynchronizationException("no ads");
        }
        BannerItem[] items = new BannerItem[ds.length];
        for (int i = 0; i < ds.length; i++) {
            BannerDescription description = ds[i];
            byte[] data = (byte[]) description.getData();
            Image image = Image.createImage(data, 0, data.length);
            BannerItem item = new ImageBannerItem(image, description);
            item.setCommand(adSiteCommand);
            item.setParent(this);
            items[i] = item;
        }
        return items;
    }


    /**
     * Exceptions from getBanner, including "no ads", propagate unchanged.
     */
    public final BannerCustomItem getBannerAsCustomItem(long aAdSpaceId) throws SynchronizationException {
        return new BannerCustomItem(getBanner(aAdSpaceId));
    }

    public final void releaseResources() {
    }

    /**
     * Only LINK actions are handled, and they return true even when the platform request threw. In
     * MIDP, platformRequest returning true means the application must exit before the request can
     * be served, hence destroyApp(true). Other action types return false so the caller can deal
     * with them.
     */
    public final boolean handleBannerAction(BannerItem bannerItem) {
        String target = bannerItem.getDescription().getAction().getTarget();
        if ("LINK".equals(bannerItem.getDescription().getAction().getType())) {
            try {
                boolean b = a.platformRequest(target);
                if (b) {
                    a.destroyApp(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Example with adspace 42, one ad and a 240x320 screen: the query becomes
     * ?pub=…&adspace=42&response=XML&format=PNG&numads=1&offline=false&width=240&height=320,
     * followed by &user=… once a session exists.
     */
    public final BannerDescription[] getBannerDescriptions(long aAdSpaceId, int noOfAds, int width, int height) {
        StringBuffer url = new StringBuffer();
        url.append(adServerUrl);
        url.append("?pub=").append(b_2);
        url.append("&adspace=").append(aAdSpaceId);
        url.append("&response=XML");
        url.append("&format=PNG");
        url.append("&numads=").append(noOfAds);
        url.append("&offline=false");
        url.append("&width=").append(width);
        url.append("&height=").append(height);
        if (userSession != null) {
            url.append("&user=").append(userSession.getUserId());
        }
        InputStream is = null;
        HttpConnection con = null;
        String urlString = url.toString();
        XmlElement response = null;
        try {
            // When c is non-null, the stream comes from c.open, and the finally block releases it
            // with c.close(urlString). Otherwise a direct HttpConnection is opened and closed
            // here.
            if (c != null) {
                is = c.open(urlString);
            } else {
                con = (HttpConnection) Connector.open(urlString);
                is = con.openInputStream();
            }
            XmlElement root = XmlTreeParser.parse(is);
            // XmlTreeParser returns an unnamed synthetic root, so child 0 is the document's top
            // element.
            response = root.getChild(0);
        } catch (SynchronizationException e){
            // SynchronizationException is rethrown as is; any other failure, parse errors
            // included, is wrapped into one.
            throw e;
        } catch (Exception e) {
            throw new SynchronizationException(e);
        } finally {
            // Each resource is closed in its own try, so a failing close cannot skip the others or
            // mask the original exception.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore this
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    // ignore this
                }

            }
            if(c!= null){
                try{
                    c.close(urlString);
                }catch (Exception e) {
                    // ignore this
                }
            }
        }

        // Any status other than "success" falls through to the error branch, which reads
        // error/desc.
        if ("success".equals(response.findChild("status").getText())) {

            // The user id is captured only once; a missing user element or an unparsable id is
            // ignored.
            if (userSession == null) {
                try {
                    String userId = response.findChild("user").findChild("id").getText().trim();
                    userSession = new SomaUserId(Long.parseLong(userId));
                    userSession.save();
                } catch (Exception e) {
                    // user id is optional
                }
            }

            XmlElement ads = response.findChild("ads");
            // A single 8 KB buffer is reused for every image download in this response.
            byte[] buffer = new byte[8192];
            // Sized to the number of ad elements. Every slot is either filled or the call throws,
            // so the returned array has no null entries.
            BannerDescription[] result = new BannerDescription[ads.getChildCount()];
            for (int i = 0; i < ads.getChildCount(); i++) {
                XmlElement ad = ads.getChild(i);
                long id = Long.parseLong(ad.getAttribute("id"));
                String type = ad.getAttribute("type");
                // Only the exact value "true" enables caching; an absent attribute counts as
                // false.
                boolean cacheOnly = "true".equals(ad.getAttribute("caching"));
                String logId = ad.findChild("log-id").getText();
                XmlElement valid = ad.findChild("valid");
                long start = Long.parseLong(valid.getAttribute("start"));
                long end = Long.parseLong(valid.getAttribute("end"));
                int max = Integer.parseInt(valid.getAttribute("max"));

                String link = ad.findChild("link").getText();
                XmlElement aElem = ad.findChild("action");
                String target = aElem.getAttribute("target");
                String aType = aElem.getAttribute("type");
                // A missing action type defaults to LINK, which is the only type
                // handleBannerAction acts on.
                if (aType == null) {
                    aType = "LINK";
                }
                String aAcc = aElem.getAttribute("acc");
                String aSource = aElem.getAttribute("source");
                BannerAction action = new BannerAction(aType, aAcc, target, aSource);

                BannerDescription description = new BannerDescription(id, type, cacheOnly, logId, start, end, max, action);

                InputStream in = null;
                HttpConnection con1 = null;

                // Image downloads follow the same c-or-direct-connection pattern as the XML
                // request.
                try {
                    if(c != null){
                        in = c.open(link);
                    }else{
                        con1 = (HttpConnection) Connector.open(link);
                        in = con1.openInputStream();
                    }
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    int len;
                    // Reads in chunks of at most 8192 bytes. A 20000-byte image, for instance,
                    // arrives as 8192 + 8192 + 3616.
                    while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                        bout.write(buffer, 0, len);
                    }

                    byte[] bytes = bout.toByteArray();
                    description.setData(bytes);
                    result[i] = description;


                } catch (Exception e) {
                    // A failure on any one image aborts the whole call, discarding the images
                    // already downloaded.
                    System.out.println("Unable to load banner " + link + e);
                    throw new SynchronizationException(e);
                }  finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            // ignore this
                        }
                    }
                    if (con1 != null) {
                        try {
                            con1.close();
                        } catch (Exception e) {
                            // ignore this
                        }

                    }
                    if(c!= null){
                        try{
                            c.close(link);
                        }catch (Exception e) {
                            // ignore this
                        }
                    }
                }


            }
            return result;
        }

        // The server's error description becomes the exception message, prefixed with "error: ".
        XmlElement error = response.findChild("error");
        throw new SynchronizationException("error: " + error.findChild("desc").getText());
    }

    /**
     * Only affects requests made after the call, since the URL is read when each query is built.
     */
    public final void setServerLiveMode(boolean live) {
        adServerUrl = live ? PROD_AD_URL : DEV_AD_URL;
    }
}
