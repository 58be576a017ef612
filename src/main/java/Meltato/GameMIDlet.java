/*
 * Runs the game as a MIDP application: the constructor builds a Game and takes its canvas,
 * startApp starts both and shows the canvas, and destroyApp stops them again. An ad library is
 * created on the first startApp and shut down on destroy, and on request an instructions screen
 * can be shown over the canvas.
 */
package Meltato;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements com.smaato.soma.SomaActionCallback {
  /**
   * Owned by Game and taken from Game.Canvas in the constructor, so the lifecycle methods can
   * start, stop and display it directly.
   */
  private SGNGameSystem canvas;
  private Game Game;
  /**
   * Set true only in destroyApp, before the canvas and game are stopped.
   */
  public boolean Exiting = false;
  public static final long MY_PUBLISHER_ID = 0;
  public static final long MY_APPLICATION_ID = 0;
  public static final long MY_SPACE_ID_STANDARD = 0;
  /**
   * Stays null until the first startApp. Later startApp calls therefore skip creating it again,
   * and destroyApp skips exit if it was never made.
   */
  public com.smaato.soma.SomaLibrary somaLibrary = null;
  
  public GameMIDlet() {
    Game = new Game(this);
    canvas = Game.Canvas;
  }

  public Display getDisplay() {
    return Display.getDisplay(this);
  }

  public void startApp() {

    // Starting is skipped while Game.Paused is set, so a resume in that state only shows the
    // canvas again and does not call start.
    if (!Game.Paused) {
      canvas.start();
      Game.start();
    }
    Display.getDisplay(this).setCurrent(canvas);
    
    if(somaLibrary == null) {
      
      Display display = Display.getDisplay(this);
      
      // Gets the library instance with the publisher ID, the application ID, a single ad space ID,
      // the Display it draws on, and this MIDlet as its action callback. It then keeps five
      // banners cached and uses the live server.
      somaLibrary = com.smaato.soma.SomaLibrary.getInstance(
          MY_PUBLISHER_ID, 
          MY_APPLICATION_ID,
          new long[]{MY_SPACE_ID_STANDARD},
          display, 
          this);
      
      somaLibrary.setNumberOfCachedBanners(5);
      
      somaLibrary.setServerLiveMode(true);
    }
  }

  public void pauseApp() {
  }

  /**
   * Stops the canvas, then the game, then the ad library if one exists. The unconditional flag is
   * not consulted, and no MIDletStateChangeException is thrown, so destruction always proceeds.
   */
  public void destroyApp(boolean unconditional) {
    Exiting = true;
    canvas.stop();
    Game.stop();
    if(somaLibrary != null) {
      somaLibrary.exit();
    }
  }

  void exitRequested() {
    // Cleanup must run before notifyDestroyed, because after that call the platform does not call
    // destroyApp.
    destroyApp(false);
    notifyDestroyed();
  }

  void helpRequested() {
    Alert alert = new Alert("Instructions", "Meltato' Solitaire\nVersion 1.0\n\n\nStart Game:\nPress a button or the left softkey to start the game.\n\nHow to Play:\nMove or repair your trucks by moving cards. Each truck has its own pile. One pile for each red, yellow, and blue. At the bottom of the screen is your deck of 50 cards. The first card will be removed for you. Your deck has 50 cards made up of two different types. Movement cards have a number from 25 to 300. These will move a truck the amount of miles that is on the card. The other type are repair cards. Repair cards fix a problem with your truck\n\n\nMiles:\nEach truck needs to move 1000 miles. The top white number tells you how far your truck has traveled. The yellow number under it tells you at what mile marker the rest area is at. Place movement cards on the trucks pile by pressing the number at the bottom of the pile, for example, press 1 to move it you the red pile. That will make the red truck move. Every 100 miles a card falls from the stack above the truck's pile.If the card is a movement or repair card it is placed on top of your pile next to the deck. If it is a hazard card it is placed on that trucks pile. Hazard cards prevent the truck from moving until it is repaired. \n\nHazard Cards:\nThere are three types of hazard cards. A flat tire requires a tire repair card. A sleeping icon card requires a coffee cup card. An Out of Gas card requires a Gas card. Sometimes a rain card falls. If it is raining on a truck it cannot move more than 50 miles at a time. It is marked by a Speed Limit 50 sign. This can be repaired with a sunshine card. There is also a Tow Truck card that can repair any type of hazard.\n\nRest Areas:\nIf a truck land exactly on a Rest Area a 150 mile movement card will fall as a bonus. Also any damage from a hazard is repaired.\n\nFree Cell:\nYou can save one card in the free cell. Press left or right to swap cards to and from the Free Cell.\n\nDrawing Cards:\nPressing 0 (zero) draws a card from the deck.\n\nDestination:\nEach truck needs to move at least 1000 miles. If a truck passes 1000 miles a movement card will appear in the stack above it. Otherwise if a truck moves exactly 1000 miles either a Tow Truck or a 300 mile movement card will appear. These card can be moved to your pile by pressing the trucks number.\n\nWinning:\nIf all three trucks are moved at least 1000 miles you have won the game. If you cannot, win press the left softkey to start a new game at anytime.\n\nMenu:\nPressing the right softkey or the # button will bring up the menu.\nPress 1 to display these instructions.\nPress 2 to Exit the game\nPress the right softkey again or the 0 button to close the menu.\n\nCredits:\n\nAcme Studio:\nProgramming:\n  Alex Example\n\nGraphics:\n  Sam Sample\n\nTesting:\n  Jordan Tester\n  Casey Tester\n\n\nFor more information and more games visit http://www.mobile-games.example on your computer or http://wap-games.example on your phone.\nDeveloped by Acme Studio.\n\nAcme Studio is a brand of the Acme Media Group\n\nImplementation & Software Copyright © 2008 Acme Media Group. Acme Studio and its logo are trademarks of the Acme Media Group. All Rights reserved.\n", null, null);
    // With a FOREVER timeout the alert stays up until the user dismisses it. MIDP then returns to
    // the displayable that was current before, normally the canvas.
    alert.setTimeout(Alert.FOREVER);
    Display disp = Display.getDisplay(this);
    disp.setCurrent(alert);
  }
}
