/*
 * Calls SGNAds' request methods directly, without the game, against the local ad server that
 * StartAdServer makes every http request reach through the proxy settings. Each test starts a
 * phone with an empty memory record store. Error or empty answers are put on the FETCH and ADMOB
 * paths with Answer and removed again in finally blocks. The After step points the proxy back at
 * the server after any ClosedPort.
 */
package Meltato;

import static Meltato.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SGNAds against the ad-server stand-in on 127.0.0.1.
 */
public class SGNAdsTest {
  private static final String FETCH = "/ads/fetch.php";
  private static final String ADMOB = "/ad_source.php";
  /**
   * The text the server's default answers are expected to carry.
   */
  private static final String TEXT = "Meltato Solitaire: three trucks, one deck, 1000 miles";

  @Before
  public void Serve() throws Exception {
    StartPhone();
    StartAdServer();
  }

  @After
  public void Restore() throws Exception {
    StartAdServer();
  }

  @Test
  public void AdModaAdFillsImageLinkAndTextUnlessTheAnswerIsZero() throws Exception {
    SGNAds Ads = new SGNAds();
    Ads.RequestAdModaAd();
    assertTrue(Ads.HasAd);
    assertEquals("http://www.admoda.com/banner.png", Ads.AdImageURL);
    assertTrue(Ads.AdLink, Ads.AdLink.matches("http://www\\.admoda\\.com/click\\?ad=\\d+"));
    assertEquals(TEXT, Ads.AdText);

    // An answer of just 0 means no ad: HasAd stays false and the image URL is left empty.
    Answer(FETCH, 200, "0");
    try {
      SGNAds NoAd = new SGNAds();
      NoAd.RequestAdModaAd();
      assertFalse(NoAd.HasAd);
      assertEquals("", NoAd.AdImageURL);
    } finally {
      // HttpServer.createContext rejects a path that already has a context, so the context is
      // removed even when an assertion fails.
      AdServer.removeContext(FETCH);
    }
  }

  @Test
  public void AnErrorStatusOrAnAnswerWithoutALinkIsNoAd() throws Exception {
    // Error statuses on both paths: neither request gives an ad, and the failed RequestAdMobAd
    // also sets AdBlocked.
    Answer(FETCH, 404, "Not found");
    Answer(ADMOB, 500, "Server error");
    try {
      SGNAds Moda = new SGNAds();
      Moda.RequestAdModaAd();
      assertFalse(Moda.HasAd);
      SGNAds Mob = new SGNAds();
      Mob.RequestAdMobAd();
      assertFalse(Mob.HasAd);
      assertTrue(Mob.AdBlocked);

      AdServer.removeContext(ADMOB);
      // A 200 answer with no link in it leaves HasAd false and AdLink empty.
      Answer(ADMOB, 200, "<p>No ad</p>");
      Mob = new SGNAds();
      Mob.RequestAdMobAd();
      assertFalse(Mob.HasAd);
      assertEquals("", Mob.AdLink);
    } finally {
      AdServer.removeContext(FETCH);
      AdServer.removeContext(ADMOB);
    }
  }

  @Test
  public void AdModaTextAdFillsLinkAndText() {
    SGNAds Ads = new SGNAds();
    Ads.RequestAdModaTextAd();
    assertTrue(Ads.HasAd);
    assertTrue(Ads.AdLink, Ads.AdLink.matches("http://www\\.admoda\\.com/click\\?ad=\\d+"));
    assertEquals(TEXT, Ads.AdText);
  }

  @Test
  public void AdMobAdFillsLinkAndTextAndAFailedConnectionBlocksAds() throws Exception {
    SGNAds Ads = new SGNAds();
    Ads.RequestAdMobAd();
    assertTrue(Ads.HasAd);
    assertTrue(Ads.AdLink, Ads.AdLink.matches("http://r\\.admob\\.com/click\\?ad=\\d+"));
    assertEquals(TEXT, Ads.AdText);
    assertFalse(Ads.AdBlocked);

    // A closed proxy port makes the connection fail; this sets AdBlocked and clears the ad that
    // the same object held before.
    UseProxyPort(ClosedPort());
    Ads.RequestAdMobAd();
    assertTrue(Ads.AdBlocked);
    assertFalse(Ads.HasAd);
  }

  @Test
  public void GetUserAgentReturnsTheAnswer() throws Exception {
    // GetUserAgent returns the answer text itself, or the string Error when the connection fails.
    assertTrue(new SGNAds().GetUserAgent().startsWith("1|http://www.admoda.com/banner.png|"));
    UseProxyPort(ClosedPort());
    assertEquals("Error", new SGNAds().GetUserAgent());
  }

  @Test
  public void GetImageLoadsAPng() throws Exception {
    Image Banner = new SGNAds().getImage("http://www.admoda.com/banner.png");
    // 168x32 is the size of the banner image the server serves.
    assertEquals(168, Banner.getWidth());
    assertEquals(32, Banner.getHeight());
  }

  @Test
  public void DoMultiLineWrapsLongTextIntoThreeLines() {
    Font TheFont = Font.getDefaultFont();
    SGNAds Ads = new SGNAds();
    Ads.AdText = "abcd abcd abcd abcd abcd abcd";
    // The width of two words plus one pixel fits exactly "abcd abcd " with its trailing space. The
    // six words therefore split two to a line, and the last line keeps no trailing space.
    Ads.DoMultiLine(TheFont.stringWidth("abcd abcd ") + 1, TheFont);
    assertEquals("abcd abcd ", Ads.AdTextLine1);
    assertEquals("abcd abcd ", Ads.AdTextLine2);
    assertEquals("abcd abcd", Ads.AdTextLine3);

    Ads.AdText = "abcd";
    // A short text fills only the first line and leaves the other two empty, not null.
    Ads.DoMultiLine(TheFont.stringWidth("abcd abcd ") + 1, TheFont);
    assertEquals("abcd", Ads.AdTextLine1);
    assertEquals("", Ads.AdTextLine2);
    assertEquals("", Ads.AdTextLine3);
  }

  @Test
  public void UrlEncoderAndReplace() {
    // Spaces become +, & becomes &amp;, and ~ and newline become percent escapes in lowercase hex.
    assertEquals("j2me+Profile/MIDP-2.0+Configuration/CLDC-1.0",
        SGNAds.urlEncoder("j2me Profile/MIDP-2.0 Configuration/CLDC-1.0"));
    assertEquals("a&amp;b%7e%0a", SGNAds.urlEncoder("a&b~\n"));
    assertNull(SGNAds.urlEncoder(null));

    assertEquals("a+b+c", SGNAds.replace("a-b-c", "-", "+"));
    // A text with no match is returned unchanged.
    assertEquals("abc", SGNAds.replace("abc", "-", "+"));
  }
}
