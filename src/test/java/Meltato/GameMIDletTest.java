/*
 * Starts the game MIDlet in the emulator that Host runs and checks how it behaves from its first
 * start: the notice, the soft-key set-up, the banner, and pausing and ending its threads. Before
 * each test the ad server is set to answer normally. After each test the game is stopped and that
 * normal answer is restored, so a test that turns on the error answer or moves the proxy port does
 * not affect the next test. The game and its canvas run on their own threads, so each step is
 * checked by polling the game's fields with Await rather than by reading them once.
 */
package Meltato;

import static Meltato.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * Starting the game in its host: the notice, the soft-key set-up, the banner, pause and exit.
 */
public class GameMIDletTest {

  @Before
  public void ServeAds() throws Exception {
    // Removes any error answer left on the ad path, so the banner request gets the server's normal
    // answer.
    AdError(false);
  }

  @After
  public void End() throws Exception {
    // EndGame runs first, so both game threads have ended before the ad answer changes; it returns
    // at once when no game is running.
    EndGame();
    // AdError calls StartAdServer, which points the proxy back at the server, so a test's
    // ClosedPort cannot reach the next test.
    AdError(false);
  }

  @Test
  public void NoticeQuitEndsTheMIDlet() throws Exception {
    ToNotice();
    Choose("Quit");
    // The game thread ending is what shows that Quit has finished; only after that is Exiting
    // checked.
    Await("the end", () -> !GameThread.isAlive());
    assertTrue(Midlet.Exiting);
  }

  @Test
  public void AcceptedNoticeAndSoftKeysAreKeptForTheNextStart() throws Exception {
    // With the error answer no banner is shown, so ToTitle goes straight from the set-up to the
    // title screen.
    AdError(true);
    ToTitle();
    // SetSoftKeys pressed -6 for the left key and then -7 for the right key, and the game keeps
    // those codes.
    assertEquals(-6, Get(TheGame, "SoftKeyLeft"));
    assertEquals(-7, Get(TheGame, "SoftKeyRight"));
    EndGame();

    // RestartGame keeps the phone and its record store, so the test expects the title screen with
    // the canvas current and the same key codes, with no notice and no set-up.
    RestartGame();
    Await("the title screen", Host::OnTitle);
    assertSame(TheGame.Canvas, Current());
    assertEquals(-6, Get(TheGame, "SoftKeyLeft"));
    assertEquals(-7, Get(TheGame, "SoftKeyRight"));
  }

  @Test
  public void BannerIsShownWithItsCountdownThenTheTitleScreen() throws Exception {
    ToNotice();
    Choose("I Accept");
    SetSoftKeys();
    Await("the banner", Host::OnBanner);
    // AdTimer starts at 15 and counts down; waiting for 14 below shows that the countdown runs
    // before the title screen appears.
    assertEquals(15, TheGame.AdTimer);
    assertEquals("Ad site", Get(TheGame, "SoftKeyTextLeft"));

    Image Screen = Image.createImage(176, 220);
    // PostUpdateScreen draws the current frame, banner included, onto an off-screen 176x220 image
    // so that its pixels can be read.
    TheGame.PostUpdateScreen(Screen.getGraphics());
    // The banner's top edge is 15 pixels plus two lines of the small bold font. The sampled point
    // is 16 pixels below that, at column 88, the middle of the 176-pixel width, which matches the
    // point BannerLoaderTest checks on the banner itself.
    int Top = 15 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() * 2;
    int[] Pixel = new int[1];
    Screen.getRGB(Pixel, 0, 1, 88, Top + 16, 1, 1);
    // getRGB returns ARGB, so the alpha byte is masked off before the colour is compared.
    assertEquals(0xFFCC00, Pixel[0] & 0xFFFFFF);
    Await("the countdown", () -> TheGame.AdTimer == 14);
    Await("the title screen", Host::OnTitle);
    assertEquals("Menu", Get(TheGame, "SoftKeyTextRight"));
  }

  @Test
  public void AdSiteKeyOpensTheTargetAndEndsTheMIDlet() throws Exception {
    // The message listener may add entries on another thread while Await reads the list, so the
    // list has to tolerate a concurrent add and read.
    List<String> Requests = new CopyOnWriteArrayList<String>();
    // Every emulator message text is collected; the wait below looks for one that ends with the
    // banner's click target.
    Message.addListener((Level, Title, Text, Cause) -> Requests.add(Text));
    // The error answer gets ToPlay past the first banner; switching back to the normal answer
    // afterwards lets New Game, on the left key -6, bring up a banner.
    AdError(true);
    ToPlay();
    AdError(false);
    Press(-6);
    Await("the banner", Host::OnBanner);
    // On the banner the left key is labelled Ad site; pressing it should exit the MIDlet and
    // request the banner's target.
    Press(-6);
    Await("the end", () -> Midlet.Exiting);
    Await("the platform request", () -> Requests.stream().anyMatch(
        Text -> Text.endsWith(TheGame.SOMABanner.getDescription().getAction().getTarget())));
  }

  @Test
  public void UnreachableAdServerEndsTheGame() throws Exception {
    ToNotice();
    // With the proxy on a closed port, the banner request cannot connect once the notice is
    // accepted, and the test expects the whole MIDlet to exit.
    UseProxyPort(ClosedPort());
    Choose("I Accept");
    SetSoftKeys();
    Await("the end", () -> !GameThread.isAlive());
    assertTrue(Midlet.Exiting);
  }

  @Test
  public void AdErrorAnswerGoesOnWithoutBanner() throws Exception {
    AdError(true);
    ToTitle();
    // An error answer keeps no banner object, and the game carries on rather than exiting.
    assertNull(TheGame.SOMABanner);
    assertFalse(Midlet.Exiting);
  }

  @Test
  public void HiddenCanvasPausesItsLoopAndDestroyAppStopsBothThreads() throws Exception {
    AdError(true);
    ToTitle();
    int[] Frames = new int[1];
    // A bob system whose Tick only counts gives a frame counter. SGNGameSystem.BobSystem is
    // static, and the test relies on the running loop calling Tick on it once per frame.
    SGNGameSystem.BobSystem = new SGNBobSystem(176, 220) {
      public void Tick() {
        Frames[0]++;
      }
    };
    Await("frames", () -> Frames[0] > 2);

    // Showing another screen hides the canvas, which should set Paused.
    Display.getDisplay(Midlet).setCurrent(new Form("Incoming call"));
    Await("the pause", () -> SGNGameShell.Paused);
    // The 300 ms lets any frame already under way finish; after that the count must not move for
    // 500 ms while the game is paused.
    Thread.sleep(300);
    int Paused = Frames[0];
    Thread.sleep(500);
    assertEquals(Paused, Frames[0]);

    // Showing the canvas again must restart the loop, giving at least three more frames with
    // Paused cleared.
    Display.getDisplay(Midlet).setCurrent(TheGame.Canvas);
    Await("frames again", () -> Frames[0] > Paused + 2);
    assertFalse(SGNGameShell.Paused);

    // Ended while hidden, as from an alert.
    Display.getDisplay(Midlet).setCurrent(new Form("Incoming call"));
    Await("the pause", () -> SGNGameShell.Paused);
    Thread.sleep(300);
    // destroyApp is called while the game is paused, and each thread gets 10 s to end; a paused
    // loop that never woke would keep them alive.
    Midlet.destroyApp(true);
    GameThread.join(10000);
    CanvasThread.join(10000);
    assertFalse(GameThread.isAlive());
    assertFalse(CanvasThread.isAlive());
  }
}
