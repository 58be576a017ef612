package Meltato;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.CommandUI;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;

import com.sun.net.httpserver.HttpServer;

/**
 * The host for the tests: MicroEmulator in this JVM, the game in it, and the ad-server stand-in
 * on 127.0.0.1, reached through the proxy setting.
 */
public final class Host {
  public static final String AD_PATH = "/oapi/reqAd.jsp";
  public static HttpServer AdServer;

  static GameMIDlet Midlet;
  static Game TheGame;
  static Thread GameThread, CanvasThread;

  /** Starts the ad-server stand-in once and points every http request at it. */
  public static HttpServer StartAdServer() throws IOException {
    // Port 0 lets the system pick a free port; the server is created once and shared by every
    // later test.
    if (AdServer == null) AdServer = adserver.AdServer.start(0);
    UseProxyPort(AdServer.getAddress().getPort());
    return AdServer;
  }

  public static void UseProxyPort(int Port) {
    // These are the standard proxy properties of java.net, so requests to the ad hosts are sent to
    // the local server.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(Port));
  }

  /** A port on 127.0.0.1 that nothing listens on. */
  public static int ClosedPort() throws IOException {
    // The port was free when it was bound and nothing listens on it after the close, so
    // connections to it are refused.
    ServerSocket socket = new ServerSocket(0);
    int Port = socket.getLocalPort();
    socket.close();
    return Port;
  }

  /** The SOMA server answers with an error (true), or as the stand-in does (false). */
  public static void AdError(boolean On) throws IOException {
    StartAdServer();
    try {
      // removeContext throws IllegalArgumentException when the path has no context; that case
      // counts as already removed.
      AdServer.removeContext(AD_PATH);
    } catch (IllegalArgumentException NoContext) {
    }
    // The error comes with status 200, inside the XML body; BannerLoaderTest expects its
    // description as "error: No ad available".
    if (On) Answer(AD_PATH, 200, "<response><status>error</status><error><code>42</code>"
        + "<desc>No ad available</desc></error></response>");
  }

  /** The stand-in answers Path with Status and Body until the context is removed. */
  static void Answer(String Path, int Status, String Body) {
    AdServer.createContext(Path, exchange -> {
      // The length is taken from the encoded bytes, not from the string.
      byte[] Bytes = Body.getBytes();
      exchange.sendResponseHeaders(Status, Bytes.length);
      OutputStream Out = exchange.getResponseBody();
      Out.write(Bytes);
      Out.close();
    });
  }

  /** The emulated phone without a MIDlet, with a new, empty memory RMS. */
  public static void StartPhone() {
    Logger.removeAllAppenders();
    // The emulator is set up once per JVM; later calls only install a new, empty memory record
    // store.
    if (!(MIDletBridge.getMicroEmulator() instanceof Common)) {
      new Headless();
      ((Common) MIDletBridge.getMicroEmulator()).initParams(Arrays.asList(new String[0]),
          new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
          J2SEDevice.class);
    }
    ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager());
  }

  /** Starts the game in a new phone, with a new memory RMS. */
  static void StartGame() {
    Logger.removeAllAppenders();
    // The system class loader makes the game's classes the same as the ones these tests read,
    // static fields included.
    Headless.main(new String[] {"--appclassloader", "system", "Meltato.GameMIDlet"});
    Started();
  }

  /** Starts the game again in the same phone, which keeps its RMS. */
  static void RestartGame() {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    Started();
  }

  private static void Started() {
    // Waits until the Game field is set, because the threads are taken from it.
    Await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
        && Get(MIDletBridge.getCurrentMIDlet(), "Game") != null);
    Midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    TheGame = (Game) Get(Midlet, "Game");
    GameThread = (Thread) Get(TheGame, "GameThread");
    CanvasThread = (Thread) Get(TheGame.Canvas, "animationThread");
    // A game left in play asks for its banner after destroyApp, when the emulator has no Display for it.
    GameMIDlet Started = Midlet;
    GameThread.setUncaughtExceptionHandler((Thread, Failure) -> {
      if (!Started.Exiting) Failure.printStackTrace();
    });
  }

  /** A first start, up to its notice. */
  static void ToNotice() {
    StartGame();
    Await("the notice", () -> "Important Notice".equals(Title()));
  }

  /** First start: accept the notice and set the soft keys; then the title screen. */
  static void ToTitle() {
    ToNotice();
    Choose("I Accept");
    SetSoftKeys();
    Await("the title screen", Host::OnTitle);
  }

  /** The set-up of a first start: the left soft key, then the right one. */
  static void SetSoftKeys() {
    Await("the set-up", () -> (Boolean) Get(TheGame, "SettingSoftkeys"));
    Press(-6);
    // The right key is pressed only at step 2, so that it is stored as the right soft key.
    Await("the right key's step", () -> (Integer) Get(TheGame, "SetUpStep") == 2);
    Press(-7);
  }

  static boolean OnTitle() {
    return SGNGameShell.GameMode == SGNGameShell.GM_GameTitle && "Start".equals(Get(TheGame, "SoftKeyTextLeft"));
  }

  static boolean OnBanner() {
    return SGNGameShell.GameMode == SGNGameShell.GM_AdInteractive && TheGame.SOMABanner != null;
  }

  /** From a first start to a game in play. */
  static void ToPlay() {
    ToTitle();
    Press(Canvas.KEY_NUM5);
    Await("play", () -> SGNGameShell.GameMode == SGNGameShell.GM_Play && "New Game".equals(Get(TheGame, "SoftKeyTextLeft")));
  }

  static void Press(int Key) {
    // A press followed at once by a release, like a tap.
    SGNGameShell.Canvas.keyPressed(Key);
    SGNGameShell.Canvas.keyReleased(Key);
  }

  static Displayable Current() {
    return Display.getDisplay(Midlet).getCurrent();
  }

  static String Title() {
    Displayable Shown = Current();
    return Shown == null ? null : Shown.getTitle();
  }

  /** Picks a command of the shown screen, as its soft key would. */
  static void Choose(String Label) {
    // The command goes straight to the shown screen's listener, as its soft key would send it.
    DisplayAccess Access = MIDletBridge.getMIDletAccess(Midlet).getDisplayAccess();
    for (Object Each : Access.getCurrentUI().getCommandsUI()) {
      Command TheCommand = ((CommandUI) Each).getCommand();
      if (TheCommand.getLabel().equals(Label)) {
        Access.commandAction(TheCommand, Access.getCurrent());
        return;
      }
    }
    fail("no command " + Label + " on " + Title());
  }

  static void Await(String What, BooleanSupplier Check) {
    // Polls every 20 ms and fails after 30 seconds.
    long End = System.currentTimeMillis() + 30000;
    while (!Check.getAsBoolean()) {
      if (System.currentTimeMillis() > End) fail("waited for " + What);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // Kept unchecked, so that callers need not declare InterruptedException.
        throw new RuntimeException(e);
      }
    }
  }

  /** Ends the game if it still runs, and checks that both of its threads end. */
  static void EndGame() throws InterruptedException {
    if (Midlet == null) return;
    // An exit is requested only if none has begun yet.
    if (!Midlet.Exiting) Midlet.exitRequested();
    GameThread.join(30000);
    CanvasThread.join(5000);
    assertFalse("game thread ended", GameThread.isAlive());
    assertFalse("canvas thread ended", CanvasThread.isAlive());
    // Cleared, so a second call, as from @After after a test has ended the game, returns at once.
    Midlet = null;
  }

  static Object Get(Object Of, String Name) {
    try {
      return FieldOf(Of, Name).get(Of);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  static void Set(Object Of, String Name, Object Value) {
    try {
      FieldOf(Of, Name).set(Of, Value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  private static Field FieldOf(Object Of, String Name) {
    // Also searches the superclasses, so inherited fields are found; the nearest declaration wins.
    for (Class<?> Type = Of.getClass(); Type != null; Type = Type.getSuperclass()) {
      try {
        Field Found = Type.getDeclaredField(Name);
        Found.setAccessible(true);
        return Found;
      } catch (NoSuchFieldException e) {
      }
    }
    throw new IllegalArgumentException(Name);
  }
}
