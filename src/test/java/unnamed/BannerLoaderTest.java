/*
 * Runs BannerLoader in live mode against the local ad server. A handler on the ad path records
 * each request's query and then passes the exchange to a new AdServer to answer. The records show
 * what the loader sends, such as the user id kept by SomaUserId after a first answer. The After
 * step replaces this handler through AdError(false), which also points the proxy back at the
 * server after ClosedPort.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.smaato.soma.BannerItem;
import com.smaato.soma.SynchronizationException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import Meltato.Host;
import adserver.AdServer;

public class BannerLoaderTest {
    private final List<String> queries = new ArrayList<String>();

    @Before
    public void serve() throws IOException {
        Host.StartPhone();
        Host.StartAdServer().createContext(Host.AD_PATH, new HttpHandler() {
            private final AdServer standIn = new AdServer();

            public void handle(HttpExchange exchange) throws IOException {
                // getQuery gives the query without its leading ?, or null when there is none.
                queries.add(exchange.getRequestURI().getQuery());
                standIn.handle(exchange);
            }
        });
    }

    @After
    public void stop() throws IOException {
        Host.AdError(false);
    }

    private static BannerLoader liveLoader() {
        BannerLoader loader = new BannerLoader();
        loader.setServerLiveMode(true);
        return loader;
    }

    @Test
    public void successAnswerGivesBannerWithImageActionAndCommand() {
        BannerItem banner = liveLoader().getBanner(0);

        assertEquals("Ad site", banner.getCommand().getLabel());
        assertEquals("LINK", banner.getDescription().getAction().getType());
        assertTrue(banner.getDescription().getAction().getTarget().startsWith("http://soma.smaato.com/click?ad="));
        Image screen = Image.createImage(176, 40);
        // Painting at 0,0 lines up the banner with the screen image, so the colour is checked at
        // 88,16 directly.
        banner.paint(0, 0, 176, 40, screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 88, 16, 1, 1);
        assertEquals(0xFFCC00, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void userIdOfTheAnswerIsKeptAndSentNextTime() {
        liveLoader().getBanner(0);
        // The id is read back from storage after the first answer; the second request must carry
        // this value.
        long userId = SomaUserId.load().getUserId();
        liveLoader().getBanner(0);

        assertEquals(2, queries.size());
        // The first query has no user parameter, and the second ends with the kept id.
        assertTrue(queries.get(0), queries.get(0).indexOf("user=") < 0);
        assertTrue(queries.get(1), queries.get(1).endsWith("&user=" + userId));
    }

    @Test
    public void errorAnswerThrowsWithTheServersDescription() throws IOException {
        Host.AdError(true);
        try {
            liveLoader().getBanner(0);
            fail("no exception");
        } catch (SynchronizationException e) {
            assertEquals("error: No ad available", e.getMessage());
            // An error answer is reported with the server's status and description, and not as an
            // I/O reason.
            assertTrue(e.getReason() != SynchronizationException.REASON_IO);
        }
    }

    @Test
    public void unreachableServerIsAnIoFailure() throws IOException {
        // With a closed port the connection itself fails, which the loader reports as REASON_IO.
        Host.UseProxyPort(Host.ClosedPort());
        try {
            liveLoader().getBanner(0);
            fail("no exception");
        } catch (SynchronizationException e) {
            assertEquals(SynchronizationException.REASON_IO, e.getReason());
        }
    }
}
