package Meltato;

import static Meltato.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The menu, opened during play.
 */
public class GameMenuTest {

  @Before
  public void NoBanners() throws Exception {
    AdError(true);
  }

  @After
  public void End() throws Exception {
    EndGame();
    AdError(false);
  }

  private static boolean MenuUp() {
    return (Boolean) Get(TheGame, "MenuUp");
  }

  /** Opens the menu with a key, and waits until it takes its keys. */
  private static void OpenMenu(int Key) throws InterruptedException {
    Press(Key);
    Await("the menu", () -> MenuUp() && "Cancel".equals(Get(TheGame, "SoftKeyTextRight")));
    Thread.sleep(300);
  }

  private static void CloseMenu(int Key) {
    Press(Key);
    Await("the menu closed", () -> !MenuUp());
    assertEquals("Menu", Get(TheGame, "SoftKeyTextRight"));
  }

  @Test
  public void PoundOrRightSoftKeyOpensAndZeroPoundOrRightSoftKeyCloses() throws Exception {
    ToPlay();
    OpenMenu(35);
    CloseMenu(48);
    OpenMenu(-7);
    CloseMenu(35);
    OpenMenu(35);
    CloseMenu(-7);
  }

  @Test
  public void OneShowsTheInstructionsAndTwoExits() throws Exception {
    ToPlay();
    OpenMenu(35);
    Press(49);
    Await("the instructions", () -> "Instructions".equals(Title()));
    Display.getDisplay(Midlet).setCurrent(TheGame.Canvas);
    Await("the game", () -> Current() == TheGame.Canvas);

    Press(50);
    Await("the end", () -> !GameThread.isAlive());
    assertTrue(Midlet.Exiting);
  }

  @Test
  public void ResetWinningsAndResetSetUpAskFirst() throws Exception {
    ToPlay();
    OpenMenu(35);
    Press(55);
    Await("Reset Winnings", () -> "Reset Winnings".equals(Title()));
    Choose("Yes");
    Await("the game", () -> Current() == TheGame.Canvas);
    Press(55);
    Await("Reset Winnings", () -> "Reset Winnings".equals(Title()));
    Choose("No");
    Await("the game", () -> Current() == TheGame.Canvas);

    Press(54);
    Await("Reset Set Up", () -> "Reset Set Up".equals(Title()));
    Choose("No");
    Await("the game", () -> Current() == TheGame.Canvas);
    assertFalse(Midlet.Exiting);
    CloseMenu(48);
  }

  @Test
  public void ResetSetUpYesExitsAndTheNextStartSetsUpAgain() throws Exception {
    ToPlay();
    OpenMenu(35);
    Press(54);
    Await("Reset Set Up", () -> "Reset Set Up".equals(Title()));
    Choose("Yes");
    assertTrue(Midlet.Exiting);
    // On a phone the VM ends here; in this one the game's thread still waits in the menu.
    Press(48);
    EndGame();

    RestartGame();
    Await("the set-up", () -> (Boolean) Get(TheGame, "SettingSoftkeys"));
    assertSame(TheGame.Canvas, Current());
    SetSoftKeys();
    Await("the title screen", Host::OnTitle);
  }
}
