package Meltato;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;

import com.sun.net.httpserver.HttpServer;

/**
 * The host for the tests: MicroEmulator in this JVM, with the ad-server stand-in on 127.0.0.1
 * reached through the proxy setting.
 */
public final class Host {
  public static HttpServer AdServer;

  /** Starts the ad-server stand-in once and points every http request at it. */
  public static HttpServer StartAdServer() throws IOException {
    if (AdServer == null) AdServer = adserver.AdServer.start(0);
    UseProxyPort(AdServer.getAddress().getPort());
    return AdServer;
  }

  public static void UseProxyPort(int Port) {
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(Port));
  }

  /** A port on 127.0.0.1 that nothing listens on. */
  public static int ClosedPort() throws IOException {
    ServerSocket socket = new ServerSocket(0);
    int Port = socket.getLocalPort();
    socket.close();
    return Port;
  }

  /** The emulated phone without a MIDlet, with a new, empty memory RMS. */
  public static void StartPhone() {
    Logger.removeAllAppenders();
    if (!(MIDletBridge.getMicroEmulator() instanceof Common)) {
      new Headless();
      ((Common) MIDletBridge.getMicroEmulator()).initParams(Arrays.asList(new String[0]),
          new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
          J2SEDevice.class);
    }
    ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager());
  }
}
