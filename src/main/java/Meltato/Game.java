/*
 * Runs a single-player card game on a phone canvas, with a consent prompt and banner-ad screens
 * around it. start() launches a worker thread whose run() loads saved settings, asks once for ad
 * consent, shows a splash, captures the soft-key codes if none are stored, shows an ad and then
 * alternates the title screen with a game. UI-thread callbacks (ProcessKeyPressed,
 * ProcessKeyReleased, ExecuteCommand) only set flags and fields, which the worker's polling loops
 * read between Wait calls; PreUpdateScreen and PostUpdateScreen draw from the same state each
 * frame. A game moves cards between a shuffled deck, a face-up pile, a one-card save slot and
 * three colored columns, each fed by a nine-card hidden pile dealt at every 100 points, until all
 * three columns reach 1000 or the left soft key ends it.
 */
package Meltato;

import com.smaato.soma.BannerItem;
import com.smaato.soma.SynchronizationException;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

//! Game application class.
class Game extends SGNGameShell implements Runnable {
  private boolean SGNThemePlayed = false;
  /**
   * Commands for the alerts; ExecuteCommand tells them apart by reference, so each must be its own
   * object, created once in Init before any alert is shown.
   */
  private Command yesSetUpCommand, yesScoresCommand, noCommand;
  private Command AdAcceptCommand, AdDeclineCommand;
  /**
   * Stored as the first character of the main record; when loaded as true, run() skips the consent
   * alert altogether.
   */
  private boolean AdAgreementAccepted = false;


  /* Images */
  private Image MenuImage;
  private Image NumbersWhiteImage, NumbersYellowImage;
  private Image AdImage;
  /**
   * Set to null when any image in Init fails to load, and stays null if the failure came first;
   * DrawAd then fills the screen with a solid color instead.
   */
  private Image AdBkgImage;

  private String SoundText = "";

  private long SoundTimer = 0;

  private int ScreenBottom;

  private long CopyrightCounter;
  private int CopyrightStep;

  public static String UATest = "";

  // GAME DECLARATIONS .............................................

  private SGNCardDeck	  Deck;
  /**
   * Face-up pile; its last card is the one keys 1 to 3 play and the one BOB_Pile shows, and it
   * must be checked for emptiness before SeeLastCard is used.
   */
  private SGNCardDeck	  Pile;
  /**
   * Hidden pile for one column, filled with nine cards in PlayGame; the matching marker method
   * takes one card per 100-point mark and adds one face-up card at the 1000 mark.
   */
  private SGNCardDeck	  RedTopPile;
  private SGNCardDeck	  YellowTopPile;
  private SGNCardDeck	  BlueTopPile;
  /**
   * Card last placed on each column, or -1 before the first play; a hazard value here blocks
   * normal moves on that column until a matching fix or tow truck is played.
   */
  private int		  RedCurrentCard, YellowCurrentCard, BlueCurrentCard;
  /**
   * -1 when the save slot is empty; a left or right press swaps it with the pile top.
   */
  private int		  SaveCurrentCard;
  /**
   * Offsets that center the game background; every fixed card, truck and rest-area position in
   * PlayGame is added to them.
   */
  private int             BackgroundTop = 0;
  private int             BackgroundLeft = 0;
  /**
   * True only while the win image waits for the right soft key; PostUpdateScreen skips the column
   * numbers while it is set.
   */
  private boolean	  GameOver = false;

  /**
   * Banner fetched in DoAd; left null when the fetch fails, in which case DrawAd paints only its
   * background and countdown.
   */
  BannerItem SOMABanner = null;

  boolean AdsDeclined = false;
  boolean AdsAccepted = false;
  /**
   * True from the start of DoAd until a banner arrives or the fetch fails; while set,
   * PostUpdateScreen draws only the loading text.
   */
  boolean AdsLoading = false;

  public boolean ViewFullAd = false;
  /**
   * When set, DoAd keeps the current GameMode and bobs, and PostUpdateScreen draws the ad on top
   * of the current screen.
   */
  public boolean ShowInGameAd = false;
  public int SpinsCounterForAds = 0;
  /**
   * True while DoAd runs; key presses and releases are then forwarded to the banner as well.
   */
  public boolean ShowingAd = false;
  /**
   * Seconds left in DoAd's countdown, drawn as the 'Next Game' line.
   */
  public int AdTimer = 0;

  /**
   * Raw key codes captured by SetSoftkeys; 0 means not captured, which makes run() start setup,
   * and ExecuteCommand writes 0 to force setup on the next launch.
   */
  int SoftKeyLeft = 0;
  int SoftKeyRight = 0;

  /**
   * While true, ProcessKeyPressed passes raw key codes to SetSoftkeys instead of treating them as
   * game input.
   */
  private boolean SettingSoftkeys = false;

  private String SoftKeyTextLeft = "";
  private String SoftKeyTextRight = "";


  /**
   * 1 and 2 are the left and right key capture steps, 3 to 5 pick the sound-test text in
   * PostUpdateScreen, and 0 means setup is not running.
   */
  private int SetUpStep = 0;

  private boolean SendScoresRequested = false;
  /**
   * Written by the UI thread and polled by the worker thread's loops; ResetButtons clears them
   * once a loop has acted on them.
   */
  private boolean SoftkeyLeftPressed = false, SoftkeyRightPressed = false;

  private boolean InitDone = false;

  private boolean SendToHOVR = false;

  /**
   * Set from key handling; each polling loop calls DoMenu when it sees it, and DoMenu clears it
   * when the menu closes.
   */
  private boolean MenuUp = false;

  // BOB Indexes

  private static final int BOB_GameScreen 	= 1,
			   BOB_TitleScreen 	= 1,
			   BOB_Copyright 	= 2,
			   BOB_Deck 		= 10,
			   BOB_Pile		= 11,
			   BOB_Save		= 12,
			   BOB_RedCard		= 13,
			   BOB_YellowCard	= 14,
			   BOB_BlueCard		= 15,
			   BOB_RedPileCard	= 16,
			   BOB_YellowPileCard	= 17,
			   BOB_BluePileCard	= 18,
			   BOB_RedLimit		= 19,
			   BOB_YellowLimit	= 20,
			   BOB_BlueLimit	= 21,
			   BOB_RedTruck		= 22,
			   BOB_YellowTruck	= 23,
			   BOB_BlueTruck	= 24,
			   BOB_RedRest		= 25,
			   BOB_YellowRest	= 26,
			   BOB_BlueRest		= 27,
			   BOB_MoveCard		= 28,
			   BOB_Win		= 25;

  // SHAPE Indexes

  private static final int SHAPE_SGNLogo	= 1,
			   SHAPE_TitlePicture	= 1,
			   SHAPE_Copyright	= 2,
			   SHAPE_WebSite	= 3,
			   SHAPE_GameScreen	= 4,
			   SHAPE_Menu		= 2,
			   SHAPE_Cards		= 5,
			   SHAPE_Trucks		= 6,
			   SHAPE_CardBack	= 7,
			   SHAPE_Limit		= 8,
			   SHAPE_Win		= 9,
			   SHAPE_RestArea	= 10;

  // Ad space id at the ad service.
  private static final long SOMA_AD_SPACE_ID = 0L;

  private final GameMIDlet Midlet;


  /**
   * Bonus is each column's target point value, a multiple of 100, or 0 once reached or passed; At
   * is the points played so far; NextMarker is the next 100-point mark that deals from the
   * column's hidden pile.
   */
  private int		  RedBonus, BlueBonus, YellowBonus,
			  RedAt, BlueAt, YellowAt,
			  RedNextMarker, BlueNextMarker, YellowNextMarker;

  /**
   * A limit hazard is active on that column; only a move card worth 1 to 50, a limit fix or a tow
   * truck can then be played there.
   */
  private boolean	  RedLimited = false, YellowLimited = false, BlueLimited = false;

  /**
   * Drawn centered under the card area when not empty; PlayGame empties it at the start of each
   * game.
   */
  private String	  TopMessage;

  private int Offset;
  private int Shape1, Shape2, Shape3;
  private int rr;
  private int xx;
  private int MenuOption;

  private boolean OptionMusic;
  private boolean OptionSound;

  private boolean FirePressed;
  private boolean DisplayCopyrights;
  private boolean UpPressed;
  private boolean LeftPressed;
  private boolean RightPressed;

  private Font GameFont;
  private Font TopFont;

  private final String SGNWebSite;
  private final String SGNCopyright;

  public boolean RestartTimer;

  private static final int MILLIS_PER_TICK = 120;

  /**
   * Volatile so that stop() on another thread is seen by run()'s loop, which compares this field
   * with its own thread.
   */
  private volatile Thread GameThread = null;

  /**
   * Scratch state shared by DrawNumbers and GetNumbersWidth, so the two must not run at the same
   * time on different threads.
   */
  int NumberIter;
  char NumberAtPosition;
  int NumberX = 0;

  //! Constructor.
  /**
   * Constructor.
   * 
   * @param Midlet Midlet.
   */
  Game(GameMIDlet Midlet)
  {
    // The canvas starts in black-screen mode so nothing is drawn until Init, running later on the
    // worker thread, has loaded assets and switched it to draw mode.
    super();

    SGNWebSite = "www.fungames.example";
    SGNCopyright = "\u00a9 2007 Fun Games";

    /* Set Game Midlet. */
    this.Midlet = Midlet;

    /* Create game system object. */
    Canvas = new SGNGameSystem(Midlet, Display.getDisplay(Midlet), this);

    Canvas.DrawMode = SGNGameSystem.DRAWMODE_BlackScreen;
    /* Unpause the Canvas. */
    Paused = false;

    /* Seed the random generator. */
    SetSeed(System.currentTimeMillis());

    /* Store screen information. */
    ScreenHeight = Canvas.ScreenHeight;
    // Screen size is copied here for the constructor's own use; Init copies it again and also
    // pushes it into the bob system.
    ScreenWidth = Canvas.ScreenWidth;

    /* Store Bob system reference. */
    BobSystem = Canvas.BobSystem;

    /* Initialize options. */
    OptionSound = true;
    // Sound and music default on; LoadGameData only resets sound when no saved data is found.
    OptionMusic = true;

    /* Not initialized yet. */
    InitDone = false;
  } /* Game() */

  //! Initialization.
  /**
   * Initialize the game.
   */
  private void Init() {
    // Sizes are read from the canvas again and pushed into the bob system, so all layout done
    // later uses the size at the time the worker thread starts.
    ScreenHeight = Canvas.ScreenHeight;
    ScreenWidth = Canvas.ScreenWidth;
    BobSystem.ScreenWidth = ScreenWidth;
    BobSystem.ScreenHeight = ScreenHeight;

    TopFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    GameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);


    // Loads the consent flag and soft-key codes first, since run() decides from them whether to
    // show the consent alert and the setup screens.
    LoadGameData();



    // Image Shapes

    BobSystem.LoadBobShapeMap("reels");

    // Images load in order; an IOException leaves every later image unloaded, and AdBkgImage is
    // cleared so DrawAd uses its solid fill.
    try {
      MenuImage = Image.createImage("/menu.png");
      AdBkgImage = Image.createImage("/Background.png");
      NumbersWhiteImage = Image.createImage("/NumbersWhite.png");
      NumbersYellowImage = Image.createImage("/NumbersYellow.png");
    } catch (IOException ex) {
      ex.printStackTrace();
      AdBkgImage = null;
    }

    /* Setup commands. */
    yesSetUpCommand = new Command("Yes", Command.OK, 2);
    yesScoresCommand = new Command("Yes", Command.OK, 2);
    noCommand = new Command("No", Command.CANCEL, 1);
    AdAcceptCommand = new Command("I Accept", Command.OK, 2);
    AdDeclineCommand = new Command("Quit", Command.CANCEL, 1);

    // The splash mode keeps key handling limited to banner forwarding until the title screen
    // starts.
    GameMode = GM_SGNTitle;

    // Drawing is switched on only after every image, font and command exists, since the draw
    // callbacks use them each frame.
    Canvas.DrawMode = SGNGameSystem.DRAWMODE_Draw;

    InitDone = true;
  } /* Init() */



  //! Execute commands.
  public void ExecuteCommand(Command c) {
    // Runs on the UI thread when an alert command fires; clearing SoftKeyLeft and saving makes the
    // next launch run SetSoftkeys, because run() starts setup when SoftKeyLeft is 0.
    if (c == yesSetUpCommand) {
      SoftKeyLeft = 0;
      SaveGameData();
      Midlet.exitRequested();
    }

    // SaveGameData stores only the consent flag and the soft-key codes, then the canvas is shown
    // again in place of the alert.
    if (c == yesScoresCommand) {
      SaveGameData();
      Display.getDisplay(Midlet).setCurrent(Canvas);
    }

    if (c == noCommand) {
      Display.getDisplay(Midlet).setCurrent(Canvas);
    }

    // Setting AdsAccepted releases DoAdAccept's wait loop with a true result, and saving the flag
    // skips the consent alert on later launches.
    if (c == AdAcceptCommand) {
      AdsAccepted = true;
      AdAgreementAccepted = true;
      SaveGameData();
      Display.getDisplay(Midlet).setCurrent(Canvas);
    }

    // Releases DoAdAccept's wait loop with a false result, after which run() asks the midlet to
    // exit; nothing is saved.
    if (c == AdDeclineCommand) {
      AdsDeclined = true;
      Display.getDisplay(Midlet).setCurrent(Canvas);
    }
  }

  //! Process key pressed.
  /**
   * Process key pressed.
   * 
   * @param KeyCode Key code of the key that was pressed.
   */
  public void ProcessKeyPressed(int KeyCode) {
    // The game action is computed up front only for forwarding to the banner; the direction tests
    // below compute their own.
    int   GameKey = Canvas.getGameAction(KeyCode);


    // During capture steps 1 and 2 every key, soft keys included, goes to LastKey so SetSoftkeys
    // can store it; at later setup steps the captured codes act as soft keys.
    if (SettingSoftkeys) {
      if (SetUpStep<=2) {
        LastKey = KeyCode;
        return;
      }
      if (KeyCode == SoftKeyLeft) {
        SoftkeyLeftPressed = true;
        return;
      }
      if (KeyCode == SoftKeyRight) {
        SoftkeyRightPressed = true;
        return;
      }
    }

    // The banner receives the key but handling continues, so the same press can also act on the
    // game below.
    if (ShowingAd && (null != SOMABanner)) {
      SOMABanner.handleKeyPressed(KeyCode,GameKey);
    }

    // On the splash and ad modes keys are only forwarded to the banner and never reach the game.
    if ((GameMode != GM_SGNTitle) &&
	(GameMode != GM_Ad)) {

      if (KeyCode == SoftKeyLeft)
        SoftkeyLeftPressed = true;
      else if (KeyCode == SoftKeyRight) {
        // When the right label reads 'Menu' and no menu is open, the press opens the menu; in
        // every other case it is recorded for the polling loops.
        if (SoftKeyTextRight == "Menu")
          if (!MenuUp)
            MenuUp = true;
          else
            SoftkeyRightPressed = true;
        else
          SoftkeyRightPressed = true;
      } else {

	// LastKey takes every non-soft key, direction keys included, so the number-key checks in
	// PlayGame, DoTitleScreen and DoMenu all see it.
	LastKey = KeyCode;

	// While the menu is open the key goes only to LastKey, where DoMenu reads it; no direction or
	// fire flags are set.
	if (MenuUp) return;

	// The '#' key opens the menu as an alternative to the right soft key.
	if (KeyCode == Canvas.KEY_POUND) {
	  MenuUp = true;
	  return;
	} // if KEY_POUND

	// Direction flags are tested in order, and any key that is not up, left or right counts as
	// fire, number keys included.
	if (IsUpPressed(KeyCode)) {
	  UpPressed = true;
	} else

	if (IsLeftPressed(KeyCode)) {
	  LeftPressed = true;
	} else

	if (IsRightPressed(KeyCode)) {
	  RightPressed = true;
	} else {

	  FirePressed = true;
	}
      } // else KeyCode pressed
    } // If Playing game

  } /* ProcessKeyPressed() */

  //! Process key released.
  /**
   * Prcess key release.
   * 
   * @param KeyCode Key code of the key that was release.
   */
  public void ProcessKeyReleased(int KeyCode) {
    // Only fire and up clear on release; LeftPressed and RightPressed stay set until ResetButtons
    // runs after PlayGame's swap has used them.
    FirePressed = false;
    UpPressed = false;
    int  GameKey = Canvas.getGameAction(KeyCode);

    if (ShowingAd && (null != SOMABanner)) {
      SOMABanner.handleKeyReleased(KeyCode,GameKey);
    }
  } /* ProcessKeyReleased() */



  /**
   * Builds a fresh game, then polls input every 100 ms until every column reaches 1000 or the left
   * soft key is pressed; each card animation runs on this thread, so no key is looked at while a
   * card is moving.
   */
  private void PlayGame()
  {
    GameMode = GM_Play;

    // The screen is blanked while the bobs are rebuilt so a half-built layout is never drawn.
    BlankScreen(true);

    BobSystem.ResetBobs();
    System.gc();

    BobSystem.SetBackgroundColor(0, 0, 0);

    BobSystem.LoadBobShape(SHAPE_GameScreen, "GameScreen");
    // Centers the background on the screen; for example a 176-pixel-wide screen and a 160-pixel
    // background give BackgroundLeft 8.
    BackgroundTop = (ScreenHeight - BobSystem.GetBobShapeHeight(SHAPE_GameScreen)) / 2;
    BackgroundLeft = (ScreenWidth - BobSystem.GetBobShapeWidth(SHAPE_GameScreen)) / 2;
    BobSystem.CreateBob(BOB_GameScreen, BackgroundLeft,BackgroundTop, SHAPE_GameScreen);

    BobSystem.LoadBobShape(SHAPE_Cards, "cards");
    BobSystem.LoadBobShape(SHAPE_CardBack, "cardback");
    BobSystem.LoadBobShape(SHAPE_Limit, "Limit");

    BobSystem.LoadBobShape(SHAPE_Win, "YouWon");

    BobSystem.LoadBobShape(SHAPE_Trucks, "Trucks");
    BobSystem.LoadBobShape(SHAPE_RestArea, "RestArea");

    // The deck is shown as a card back, since its cards are face down.
    BobSystem.CreateBob(BOB_Deck, BackgroundLeft+26,172+BackgroundTop, SHAPE_CardBack, true);

    BlankScreen(false);

    LastKey = 0;

    TopMessage = "";

    // -1 means no card has been placed on that column yet, and -1 in SaveCurrentCard means the
    // save slot is empty.
    RedCurrentCard = -1;
    YellowCurrentCard = -1;
    BlueCurrentCard = -1;
    SaveCurrentCard = -1;

    Deck = new SGNCardDeck();
    Pile = new SGNCardDeck();
    RedTopPile = new SGNCardDeck();
    YellowTopPile = new SGNCardDeck();
    BlueTopPile = new SGNCardDeck();

    // Fills Deck with its fixed 50 cards and shuffles it.
    BuildDeck();

    // Each bonus is 100 times random(9) plus 100, so it is always a multiple of 100; with
    // random(9) returning 3 the target is 400.
    RedBonus = 100*random(9)+100;
    BlueBonus = 100*random(9)+100;
    YellowBonus = 100*random(9)+100;

    RedAt = 0; BlueAt = 0; YellowAt = 0;

    // The first deal from each hidden pile happens when its column reaches 100 points.
    RedNextMarker = 100; BlueNextMarker = 100; YellowNextMarker = 100;

    RedLimited = false;
    YellowLimited = false;
    BlueLimited = false;

    // TempDeck holds 22 fixed cards plus 5 random ones, exactly the 27 needed to fill three hidden
    // piles of nine.
    SGNCardDeck TempDeck = new SGNCardDeck();

    TempDeck.AddCard(SGNCardDeck.Move_150);
    TempDeck.AddCard(SGNCardDeck.Move_150);
    TempDeck.AddCard(SGNCardDeck.Move_150);
    TempDeck.AddCard(SGNCardDeck.Move_200);
    TempDeck.AddCard(SGNCardDeck.Move_200);
    TempDeck.AddCard(SGNCardDeck.Move_200);
    TempDeck.AddCard(SGNCardDeck.Hazard_Gas);
    TempDeck.AddCard(SGNCardDeck.Hazard_Gas);
    TempDeck.AddCard(SGNCardDeck.Hazard_Gas);
    TempDeck.AddCard(SGNCardDeck.Hazard_Gas);
    TempDeck.AddCard(SGNCardDeck.Hazard_Limit);
    TempDeck.AddCard(SGNCardDeck.Hazard_Limit);
    TempDeck.AddCard(SGNCardDeck.Hazard_Limit);
    TempDeck.AddCard(SGNCardDeck.Hazard_Limit);
    TempDeck.AddCard(SGNCardDeck.Hazard_Sleep);
    TempDeck.AddCard(SGNCardDeck.Hazard_Sleep);
    TempDeck.AddCard(SGNCardDeck.Hazard_Sleep);
    TempDeck.AddCard(SGNCardDeck.Hazard_Sleep);
    TempDeck.AddCard(SGNCardDeck.Hazard_Tire);
    TempDeck.AddCard(SGNCardDeck.Hazard_Tire);
    TempDeck.AddCard(SGNCardDeck.Hazard_Tire);
    TempDeck.AddCard(SGNCardDeck.Hazard_Tire);

    // Each random card starts from random(16), is shifted up by one at or above Move_300, shifted
    // again if it then equals TowTruck, and clamped to Fix_Limit if it ends above it.
    for (int i=0; i<5; i++) {
      int r = random(16);
      if (r>=SGNCardDeck.Move_300) r=r+1;
      if (r==SGNCardDeck.TowTruck) r=r+1;
      if (r>SGNCardDeck.Fix_Limit) r=SGNCardDeck.Fix_Limit;
      TempDeck.AddCard(r);
    }

    TempDeck.Shuffle();

    // Deals round-robin, one card to each column per pass, so nine passes empty TempDeck.
    for (int i=0; i<9; i++) {
      RedTopPile.AddCard(TempDeck.TakeLastCard());
      YellowTopPile.AddCard(TempDeck.TakeLastCard());
      BlueTopPile.AddCard(TempDeck.TakeLastCard());
    }

    // The pile starts with the deck's top card face up so the first key press has a card to play.
    Pile.AddCard(Deck.TakeLastCard());

    BobSystem.CreateBob(BOB_Pile, BackgroundLeft+74,172+BackgroundTop, SHAPE_Cards, false);
    BobSystem.SetBobFrames(BOB_Pile, 4, 4);
    // Card values map to frames of a 4 by 4 sheet: column value % 4, row value / 4, so a value of
    // 9 shows column 1, row 2.
    BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
    BobSystem.EnableBob(BOB_Pile, true);

    BobSystem.CreateBob(BOB_Save, BackgroundLeft+118,172+BackgroundTop, SHAPE_Cards, false);
    BobSystem.SetBobFrames(BOB_Save, 4, 4);

    BobSystem.CreateBob(BOB_RedCard, BackgroundLeft+24,109+BackgroundTop, SHAPE_Cards, false);
    BobSystem.CreateBob(BOB_YellowCard, BackgroundLeft+71,109+BackgroundTop, SHAPE_Cards, false);
    BobSystem.CreateBob(BOB_BlueCard, BackgroundLeft+117,109+BackgroundTop, SHAPE_Cards, false);

    BobSystem.SetBobFrames(BOB_YellowCard, 4, 4);
    BobSystem.SetBobFrames(BOB_RedCard, 4, 4);
    BobSystem.SetBobFrames(BOB_BlueCard, 4, 4);


    BobSystem.CreateBob(BOB_RedPileCard, BackgroundLeft+24,47+BackgroundTop, SHAPE_CardBack, true);
    BobSystem.CreateBob(BOB_YellowPileCard, BackgroundLeft+71,47+BackgroundTop, SHAPE_CardBack, true);
    BobSystem.CreateBob(BOB_BluePileCard, BackgroundLeft+117,47+BackgroundTop, SHAPE_CardBack, true);

    BobSystem.CreateBob(BOB_RedLimit, BackgroundLeft+5,95+BackgroundTop, SHAPE_Limit, false);
    BobSystem.CreateBob(BOB_YellowLimit, BackgroundLeft+54,95+BackgroundTop, SHAPE_Limit, false);
    BobSystem.CreateBob(BOB_BlueLimit, BackgroundLeft+99,95+BackgroundTop, SHAPE_Limit, false);

    // Trucks start one truck width left of the track start at +8 and move 4 pixels per 25 points,
    // so at 0 points they sit just off the track.
    BobSystem.CreateBob(BOB_RedTruck, BackgroundLeft+8-BobSystem.GetBobShapeWidth(SHAPE_Trucks),9+BackgroundTop, SHAPE_Trucks, false);
    BobSystem.SetBobFrames(BOB_RedTruck, 1, 3);
    BobSystem.DisplayBobFrame(BOB_RedTruck, 0, 0);
    BobSystem.EnableBob(BOB_RedTruck, true);

    BobSystem.CreateBob(BOB_YellowTruck, BackgroundLeft+8-BobSystem.GetBobShapeWidth(SHAPE_Trucks),22+BackgroundTop, SHAPE_Trucks, false);
    BobSystem.SetBobFrames(BOB_YellowTruck, 1, 3);
    BobSystem.DisplayBobFrame(BOB_YellowTruck, 0, 1);
    BobSystem.EnableBob(BOB_YellowTruck, true);

    BobSystem.CreateBob(BOB_BlueTruck, BackgroundLeft+8-BobSystem.GetBobShapeWidth(SHAPE_Trucks),33+BackgroundTop, SHAPE_Trucks, false);
    BobSystem.SetBobFrames(BOB_BlueTruck, 1, 3);
    BobSystem.DisplayBobFrame(BOB_BlueTruck, 0, 2);
    BobSystem.EnableBob(BOB_BlueTruck, true);

    // Rest areas are centered on each bonus using the same 4-pixels-per-25-points scale; a bonus
    // of 400 is placed 64 pixels right of the track start.
    BobSystem.CreateBob(BOB_RedRest, BackgroundLeft+8-(BobSystem.GetBobShapeWidth(SHAPE_RestArea)/2)+(4*(RedBonus/25)),9+BackgroundTop, SHAPE_RestArea, true);
    BobSystem.CreateBob(BOB_YellowRest, BackgroundLeft+8-(BobSystem.GetBobShapeWidth(SHAPE_RestArea)/2)+(4*(YellowBonus/25)),21+BackgroundTop, SHAPE_RestArea, true);
    BobSystem.CreateBob(BOB_BlueRest, BackgroundLeft+8-(BobSystem.GetBobShapeWidth(SHAPE_RestArea)/2)+(4*(BlueBonus/25)),32+BackgroundTop, SHAPE_RestArea, true);


    // The left soft key ends the current game and returns to the title, so it is labelled as
    // starting a new one.
    SoftKeyTextLeft = "New Game";

    while (!Exited) {

      // DoMenu blocks this loop until the menu is closed.
      if (MenuUp) DoMenu();

      // Key 0 draws from the deck onto the pile; the press is consumed and nothing happens once
      // the deck is empty.
      if (LastKey==Canvas.KEY_NUM0) {
        if (Deck.GetCardsLeftInDeck()!=0) TakeCardFromDeck();
        LastKey = 0;
      }

      // Key 1 plays the pile's top card onto the red column while it is under 1000 points and the
      // pile is not empty.
      if (LastKey==Canvas.KEY_NUM1&&(RedAt<1000)) {
	if (Pile.GetCardsLeftInDeck()!=0) {
          // Normal play: with no hazard and no limit, PlaceRedMoveCard takes the pile top only if
          // it has a move value.
          if ((!SGNCardDeck.IsHazardCard(RedCurrentCard))&&(!RedLimited)) {
            PlaceRedMoveCard();
          } else {

            // A gas hazard clears only with a gas fix or a tow truck; that card becomes red's
            // current card, which lifts the block.
            if ((RedCurrentCard == SGNCardDeck.Hazard_Gas)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Gas)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              RedCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(RedCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_RedCard), BobSystem.GetBobY(BOB_RedCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_RedCard, RedCurrentCard%4, RedCurrentCard/4);
              BobSystem.EnableBob(BOB_RedCard, true);

            } else

            if ((RedLimited)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Limit)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              BobSystem.EnableBob(BOB_RedLimit, true);
              RedCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              RedLimited = false;
              MoveCard(RedCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_RedCard), BobSystem.GetBobY(BOB_RedCard), 10, 25);
              BobSystem.EnableBob(BOB_RedLimit, false);
              BobSystem.DisplayBobFrame(BOB_RedCard, RedCurrentCard%4, RedCurrentCard/4);
              BobSystem.EnableBob(BOB_RedCard, true);

            } else

            if ((RedCurrentCard == SGNCardDeck.Hazard_Sleep)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Sleep)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              RedCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(RedCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_RedCard), BobSystem.GetBobY(BOB_RedCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_RedCard, RedCurrentCard%4, RedCurrentCard/4);
              BobSystem.EnableBob(BOB_RedCard, true);
            } else

            if ((RedCurrentCard == SGNCardDeck.Hazard_Tire)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Tire)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              RedCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(RedCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_RedCard), BobSystem.GetBobY(BOB_RedCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_RedCard, RedCurrentCard%4, RedCurrentCard/4);
              BobSystem.EnableBob(BOB_RedCard, true);
            } else

            if ((RedLimited)&&(SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())<=50)&&(SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())>0))
              PlaceRedMoveCard();
          }
	} // If cards left in PIle
        // The key is consumed even when no card could be played, so a blocked press is simply
        // dropped.
        LastKey = 0;
      } else

      if (LastKey==Canvas.KEY_NUM1&&(RedAt>=1000)&&(RedTopPile.GetCardsLeftInDeck()>0)) {
        LastKey = 0;
        BobSystem.EnableBob(BOB_RedPileCard, false);
        MoveCard(RedTopPile.SeeLastCard(), BobSystem.GetBobX(BOB_RedPileCard),BobSystem.GetBobY(BOB_RedPileCard),
            BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile), 15, 25);
        Pile.AddCard(RedTopPile.TakeLastCard());
        BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
        BobSystem.EnableBob(BOB_Pile, true);
      }

      // Key 2 applies the same play rules as key 1, for the yellow column.
      if (LastKey==Canvas.KEY_NUM2&&(YellowAt<1000)) {
	if (Pile.GetCardsLeftInDeck()!=0) {
          if ((!SGNCardDeck.IsHazardCard(YellowCurrentCard))&&(!YellowLimited)) {
            PlaceYellowMoveCard();
          } else {

            if ((YellowCurrentCard == SGNCardDeck.Hazard_Gas)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Gas)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              YellowCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(YellowCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_YellowCard), BobSystem.GetBobY(BOB_YellowCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_YellowCard, YellowCurrentCard%4, YellowCurrentCard/4);
              BobSystem.EnableBob(BOB_YellowCard, true);

            } else

            if ((YellowLimited)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Limit)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              BobSystem.EnableBob(BOB_YellowLimit, true);
              YellowCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              YellowLimited = false;
              MoveCard(YellowCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_YellowCard), BobSystem.GetBobY(BOB_YellowCard), 10, 25);
              BobSystem.EnableBob(BOB_YellowLimit, false);
              BobSystem.DisplayBobFrame(BOB_YellowCard, YellowCurrentCard%4, YellowCurrentCard/4);
              BobSystem.EnableBob(BOB_YellowCard, true);
            } else

            if ((YellowCurrentCard == SGNCardDeck.Hazard_Sleep)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Sleep)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              YellowCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(YellowCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_YellowCard), BobSystem.GetBobY(BOB_YellowCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_YellowCard, YellowCurrentCard%4, YellowCurrentCard/4);
              BobSystem.EnableBob(BOB_YellowCard, true);
            } else

            if ((YellowCurrentCard == SGNCardDeck.Hazard_Tire)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Tire)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              YellowCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(YellowCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_YellowCard), BobSystem.GetBobY(BOB_YellowCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_YellowCard, YellowCurrentCard%4, YellowCurrentCard/4);
              BobSystem.EnableBob(BOB_YellowCard, true);
            } else

            if ((YellowLimited)&&(SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())<=50)&&(SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())>0))
              PlaceYellowMoveCard();
          }
	} // If cards left in PIle
        LastKey = 0;
      } else

      if (LastKey==Canvas.KEY_NUM2&&(YellowAt>=1000)&&(YellowTopPile.GetCardsLeftInDeck()>0)) {
        LastKey = 0;
        BobSystem.EnableBob(BOB_YellowPileCard, false);
        MoveCard(YellowTopPile.SeeLastCard(), BobSystem.GetBobX(BOB_YellowPileCard),BobSystem.GetBobY(BOB_YellowPileCard),
            BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile), 15, 25);
        Pile.AddCard(YellowTopPile.TakeLastCard());
        BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
        BobSystem.EnableBob(BOB_Pile, true);
      }

      // Key 3 applies the same play rules as key 1, for the blue column.
      if (LastKey==Canvas.KEY_NUM3&&(BlueAt<1000)) {
	if (Pile.GetCardsLeftInDeck()!=0) {
          if ((!SGNCardDeck.IsHazardCard(BlueCurrentCard))&&(!BlueLimited)) {
            PlaceBlueMoveCard();
          } else {

            if ((BlueCurrentCard == SGNCardDeck.Hazard_Gas)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Gas)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              BlueCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(BlueCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_BlueCard), BobSystem.GetBobY(BOB_BlueCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_BlueCard, BlueCurrentCard%4, BlueCurrentCard/4);
              BobSystem.EnableBob(BOB_BlueCard, true);

            } else

            if ((BlueLimited)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Limit)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              BobSystem.EnableBob(BOB_BlueLimit, true);
              BlueCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(BlueCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_BlueCard), BobSystem.GetBobY(BOB_BlueCard), 10, 25);
              BlueLimited = false;
              BobSystem.EnableBob(BOB_BlueLimit, false);
              BobSystem.DisplayBobFrame(BOB_BlueCard, BlueCurrentCard%4, BlueCurrentCard/4);
              BobSystem.EnableBob(BOB_BlueCard, true);

            } else

            if ((BlueCurrentCard == SGNCardDeck.Hazard_Sleep)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Sleep)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              BlueCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(BlueCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_BlueCard), BobSystem.GetBobY(BOB_BlueCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_BlueCard, BlueCurrentCard%4, BlueCurrentCard/4);
              BobSystem.EnableBob(BOB_BlueCard, true);

            } else

            if ((BlueCurrentCard == SGNCardDeck.Hazard_Tire)&&((Pile.SeeLastCard()==SGNCardDeck.Fix_Tire)||(Pile.SeeLastCard()==SGNCardDeck.TowTruck))) {
              BlueCurrentCard = Pile.TakeLastCard();
              if (Pile.GetCardsLeftInDeck()!=0) {
                BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
                BobSystem.EnableBob(BOB_Pile, true);
              } else
                BobSystem.EnableBob(BOB_Pile, false);
              MoveCard(BlueCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
                  BobSystem.GetBobX(BOB_BlueCard), BobSystem.GetBobY(BOB_BlueCard), 10, 25);
              BobSystem.DisplayBobFrame(BOB_BlueCard, BlueCurrentCard%4, BlueCurrentCard/4);
              BobSystem.EnableBob(BOB_BlueCard, true);

            } else

            if ((BlueLimited)&&(SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())<=50)&&(SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())>0))
              PlaceBlueMoveCard();
          }
	} // If cards left in PIle
        LastKey = 0;
      } else

      if (LastKey==Canvas.KEY_NUM3&&(BlueAt>=1000)&&(BlueTopPile.GetCardsLeftInDeck()>0)) {
        LastKey = 0;
        BobSystem.EnableBob(BOB_BluePileCard, false);
        MoveCard(BlueTopPile.SeeLastCard(), BobSystem.GetBobX(BOB_BluePileCard), BobSystem.GetBobY(BOB_BluePileCard),
            BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile), 15, 25);
        Pile.AddCard(BlueTopPile.TakeLastCard());
        BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
        BobSystem.EnableBob(BOB_Pile, true);
      }

      // Left or right swaps the pile top with the save slot: with top 5 and an empty slot, the
      // slot gets 5 and the pile shrinks; a later press with top 7 puts 5 back and saves 7; with
      // both empty nothing changes.
      if (LeftPressed||RightPressed) {
        int TempCard = -1;

	if (Pile.GetCardsLeftInDeck()!=0) TempCard = Pile.TakeLastCard();
	if (SaveCurrentCard!=-1) Pile.AddCard(SaveCurrentCard);

	SaveCurrentCard = TempCard;

	if (Pile.GetCardsLeftInDeck()==0) {
	  BobSystem.EnableBob(BOB_Pile, false);
	} else {
	  BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
	  BobSystem.EnableBob(BOB_Pile, true);
	}
	if (SaveCurrentCard != -1) {
	  BobSystem.DisplayBobFrame(BOB_Save, SaveCurrentCard%4, SaveCurrentCard/4);
	  BobSystem.EnableBob(BOB_Save, true);
	} else
	  BobSystem.EnableBob(BOB_Save, false);

	// Clears the direction flags so one press makes exactly one swap, since key release does not
	// clear them.
	ResetButtons();
      }


      // All three columns at 1000 or more ends the loop and leads to the win screen below.
      if ((RedAt>=1000)&&(BlueAt>=1000)&&(YellowAt>=1000))
        Exited = true;


      Wait(100);

      // The left soft key leaves the game loop without the win screen.
      if (SoftkeyLeftPressed) Exited=true;

    } // while !Exited

    // Win screen: the image is centered and the loop waits, 100 ms at a time, for the right soft
    // key labelled Continue.
    if ((RedAt>=1000)&&(BlueAt>=1000)&&(YellowAt>=1000)) {

      SoftKeyTextLeft = "";
      SoftKeyTextRight = "Continue";

      // Hides the column numbers in PostUpdateScreen while the win image is up.
      GameOver = true;

      BobSystem.CreateBob(BOB_Win,
          (ScreenWidth-BobSystem.GetBobShapeWidth(SHAPE_Win))/2,
          (ScreenHeight-BobSystem.GetBobShapeHeight(SHAPE_Win))/2, SHAPE_Win, true);

      // Wait for a Right Softkey Press.

      while (!SoftkeyRightPressed) {
        Wait(100);
      }

      GameOver = false;

    }


    // Bobs are cleared behind a blank screen before the ad, so the ad screen starts empty.
    BlankScreen(true);

    BobSystem.ResetBobs();
    System.gc();

    BlankScreen(false);

    // Every game, won or quit, ends with the ad countdown before run() shows the title screen
    // again.
    DoAd();

  } // PlayGame()



  /**
   * Callers check that the deck is not empty before calling; the deck bob is hidden once its last
   * card is drawn.
   */
  private void TakeCardFromDeck() {
    // The animation runs before the card actually moves, in 5 steps of 25 ms.
    MoveCard(Deck.SeeLastCard(), BobSystem.GetBobX(BOB_Deck), BobSystem.GetBobY(BOB_Deck),
        BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile), 5, 25);
    Pile.AddCard(Deck.TakeLastCard());
    BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
    BobSystem.EnableBob(BOB_Pile, true);
    LastKey = 0;
    if (Deck.GetCardsLeftInDeck()==0) BobSystem.EnableBob(BOB_Deck, false);
  } // TakeCardFromDeck()

  /**
   * Animates a card between two points on the calling thread, blocking for about Steps times
   * WaitTime ms; 10 steps of 25 ms take a quarter second.
   */
  private void MoveCard(int Card, int FromX, int FromY, int ToX, int ToY, int Steps, int WaitTime)
  {

    // Integer steps drop the remainder: from x 74 to 24 in 10 steps the card moves -5 each step
    // and lands on 24, while 74 to 27 moves -4 each step and stops at 34; the bob is hidden at the
    // end either way.
    int StepX = (ToX-FromX)/Steps;
    int StepY = (ToY-FromY)/Steps;

    // A card value of -1 shows a card back; any other value shows that card's frame from the 4 by
    // 4 sheet.
    if (Card==-1) {
      BobSystem.CreateBob(BOB_MoveCard, FromX, FromY, SHAPE_CardBack, true);
    } else {
      BobSystem.CreateBob(BOB_MoveCard, FromX, FromY, SHAPE_Cards, false);
      BobSystem.SetBobFrames(BOB_MoveCard, 4, 4);
      BobSystem.DisplayBobFrame(BOB_MoveCard, Card%4, Card/4);
      BobSystem.EnableBob(BOB_MoveCard, true);
    }

    for (int i=0; i<Steps; i++) {
      FromX = FromX+StepX; FromY = FromY+StepY;
      BobSystem.SetBobXY(BOB_MoveCard, FromX, FromY);
      // Waits in 10 ms slices until WaitTime ms have passed, so each step lasts at least WaitTime.
      long EndTime = System.currentTimeMillis()+WaitTime;
      while (EndTime > System.currentTimeMillis())
        Wait(10);
    }

    BobSystem.EnableBob(BOB_MoveCard, false);
  } // MoveCard()


  /**
   * Plays the pile top on red only when its move value is positive; otherwise nothing changes and
   * the caller still consumes the key.
   */
  private void PlaceRedMoveCard()
  {

    if (SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())>0) {

      RedCurrentCard = Pile.TakeLastCard();
      if (Pile.GetCardsLeftInDeck()!=0) {
        BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
        BobSystem.EnableBob(BOB_Pile, true);
      } else
        BobSystem.EnableBob(BOB_Pile, false);
      MoveCard(RedCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
          BobSystem.GetBobX(BOB_RedCard), BobSystem.GetBobY(BOB_RedCard), 10, 25);

      BobSystem.DisplayBobFrame(BOB_RedCard, RedCurrentCard%4, RedCurrentCard/4);
      BobSystem.EnableBob(BOB_RedCard, true);
      // Points grow by the card's move value; the marker deals and bonus check below both depend
      // on the new total.
      RedAt = RedAt + SGNCardDeck.GetCardMoveValue(RedCurrentCard);

      // Markers are dealt before the bonus check, so a hazard dealt at the mark the bonus lands on
      // is turned into its fix just below.
      DoRedMarker();

      // Bonuses and marks are both multiples of 100, so an exact bonus hit always coincides with a
      // mark; overshooting only clears the bonus. Example: bonus 300, red at 225, a 75 card lands
      // on 300, so the limit clears, a hazard becomes its fix and a 150 move card goes on the
      // pile.
      if ((RedBonus>0)&&(RedAt>=RedBonus)) {

        if (RedBonus==RedAt) {
          RedLimited = false;
          BobSystem.EnableBob(BOB_RedLimit, false);
          if (RedCurrentCard==SGNCardDeck.Hazard_Gas) RedCurrentCard = SGNCardDeck.Fix_Gas;
          if (RedCurrentCard==SGNCardDeck.Hazard_Sleep) RedCurrentCard = SGNCardDeck.Fix_Sleep;
          if (RedCurrentCard==SGNCardDeck.Hazard_Tire) RedCurrentCard = SGNCardDeck.Fix_Tire;
          if (RedCurrentCard==SGNCardDeck.Hazard_Limit) RedCurrentCard = SGNCardDeck.Fix_Limit;
          BobSystem.DisplayBobFrame(BOB_RedCard, RedCurrentCard%4, RedCurrentCard/4);
          BobSystem.EnableBob(BOB_RedCard, true);
          Pile.AddCard(SGNCardDeck.Move_150);
          BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
          BobSystem.EnableBob(BOB_Pile, true);
        }

        RedBonus=0;
      }



      // An empty pile is refilled from the deck so the next key press has a card to play.
      if ((Deck.GetCardsLeftInDeck()!=0)&&(Pile.GetCardsLeftInDeck()==0))
        TakeCardFromDeck();

      // The truck moves 4 pixels per 25 points; at 250 points it sits 40 pixels right of its
      // start.
      BobSystem.SetBobX(BOB_RedTruck, BackgroundLeft+8-BobSystem.GetBobShapeWidth(SHAPE_Trucks)+(4*(RedAt/25)));

    }
  } // PlaceRedMoveCard()


  /**
   * Handles every 100-point mark passed since the last play, so a 200 card taking red from 90 to
   * 290 deals two cards, for the marks at 100 and 200.
   */
  private void DoRedMarker() {

    while (RedAt>=RedNextMarker)
      if (RedNextMarker==1000) {
        if (RedAt==1000) {
          if (random(100)<50)
            RedTopPile.AddCard(SGNCardDeck.Move_300);
          else
            RedTopPile.AddCard(SGNCardDeck.TowTruck);
        } else
          RedTopPile.AddCard(random(4));
        // Turns the hidden pile's bob face up to show the card that key 1 will later send to the
        // pile.
        BobSystem.SetBobShape(BOB_RedPileCard, SHAPE_Cards);
        BobSystem.SetBobFrames(BOB_RedPileCard, 4, 4);
        BobSystem.DisplayBobFrame(BOB_RedPileCard, RedTopPile.SeeLastCard()%4, RedTopPile.SeeLastCard()/4);
        // A next mark of 2000 ends the loop; it is never reached, since plays on this column stop
        // at 1000.
        RedNextMarker = 2000;
      } else {
        RedNextMarker = RedNextMarker + 100;

        // Marks 100 to 900 take one card each, which uses up exactly the nine cards dealt in
        // PlayGame.
        int Take = RedTopPile.TakeLastCard();

        // Non-hazard cards go onto the shared pile, where any column may use them.
        if (!SGNCardDeck.IsHazardCard(Take)) {
          MoveCard(Take, BobSystem.GetBobX(BOB_RedPileCard), BobSystem.GetBobY(BOB_RedPileCard),
              BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile), 15, 25);
          Pile.AddCard(Take);
          BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
          BobSystem.EnableBob(BOB_Pile, true);
        } else {
          // Hazard Card - Put on Top.
          RedCurrentCard = Take;
          MoveCard(Take, BobSystem.GetBobX(BOB_RedPileCard), BobSystem.GetBobY(BOB_RedPileCard),
              BobSystem.GetBobX(BOB_RedCard), BobSystem.GetBobY(BOB_RedCard), 15, 25);
          // A limit hazard also sets RedLimited and shows the limit marker, allowing only small
          // move cards until it is fixed.
          if (RedCurrentCard==SGNCardDeck.Hazard_Limit) {
            RedLimited = true;
            BobSystem.EnableBob(BOB_RedLimit, true);
          }
          BobSystem.DisplayBobFrame(BOB_RedCard, RedCurrentCard%4, RedCurrentCard/4);
          BobSystem.EnableBob(BOB_RedCard, true);
        }
      }
  } // DoRedMarker()



  /**
   * Same flow as PlaceRedMoveCard for the yellow column, using the yellow fields and bobs.
   */
  private void PlaceYellowMoveCard()
  {
    if (SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())>0) {
      YellowCurrentCard = Pile.TakeLastCard();
      if (Pile.GetCardsLeftInDeck()!=0) {
        BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
        BobSystem.EnableBob(BOB_Pile, true);
      } else
        BobSystem.EnableBob(BOB_Pile, false);
      MoveCard(YellowCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
          BobSystem.GetBobX(BOB_YellowCard), BobSystem.GetBobY(BOB_YellowCard), 10, 25);
      BobSystem.DisplayBobFrame(BOB_YellowCard, YellowCurrentCard%4, YellowCurrentCard/4);
      BobSystem.EnableBob(BOB_YellowCard, true);
      YellowAt = YellowAt + SGNCardDeck.GetCardMoveValue(YellowCurrentCard);

      // Marks are dealt before the bonus check, so an exact bonus hit can fix a hazard dealt at
      // the same mark.
      DoYellowMarker();

      if ((YellowBonus>0)&&(YellowAt>=YellowBonus)) {

        if (YellowBonus==YellowAt) {
          YellowLimited = false;
          BobSystem.EnableBob(BOB_YellowLimit, false);
          if (YellowCurrentCard==SGNCardDeck.Hazard_Gas) YellowCurrentCard = SGNCardDeck.Fix_Gas;
          if (YellowCurrentCard==SGNCardDeck.Hazard_Sleep) YellowCurrentCard = SGNCardDeck.Fix_Sleep;
          if (YellowCurrentCard==SGNCardDeck.Hazard_Tire) YellowCurrentCard = SGNCardDeck.Fix_Tire;
          if (YellowCurrentCard==SGNCardDeck.Hazard_Limit) YellowCurrentCard = SGNCardDeck.Fix_Limit;
          BobSystem.DisplayBobFrame(BOB_YellowCard, YellowCurrentCard%4, YellowCurrentCard/4);
          BobSystem.EnableBob(BOB_YellowCard, true);
          Pile.AddCard(SGNCardDeck.Move_150);
          BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
          BobSystem.EnableBob(BOB_Pile, true);
        }

        YellowBonus=0;
      }

      if ((Deck.GetCardsLeftInDeck()!=0)&&(Pile.GetCardsLeftInDeck()==0))
          TakeCardFromDeck();

      BobSystem.SetBobX(BOB_YellowTruck, BackgroundLeft+8-BobSystem.GetBobShapeWidth(SHAPE_Trucks)+(4*(YellowAt/25)));

    }
  } // PlaceYellowMoveCard()

  /**
   * Same marker handling as DoRedMarker for the yellow column.
   */
  private void DoYellowMarker() {
    while (YellowAt>=YellowNextMarker) {
      if (YellowNextMarker==1000) {
        if (YellowAt==1000) {
          if (random(100)<50)
            YellowTopPile.AddCard(SGNCardDeck.Move_300);
          else
            YellowTopPile.AddCard(SGNCardDeck.TowTruck);
        } else
          YellowTopPile.AddCard(random(4));
        BobSystem.SetBobShape(BOB_YellowPileCard, SHAPE_Cards);
        BobSystem.SetBobFrames(BOB_YellowPileCard, 4, 4);
        BobSystem.DisplayBobFrame(BOB_YellowPileCard, YellowTopPile.SeeLastCard()%4, YellowTopPile.SeeLastCard()/4);
        YellowNextMarker = 2000;
      } else {
        YellowNextMarker = YellowNextMarker + 100;

        int Take = YellowTopPile.TakeLastCard();

        if (!SGNCardDeck.IsHazardCard(Take)) {
          MoveCard(Take, BobSystem.GetBobX(BOB_YellowPileCard), BobSystem.GetBobY(BOB_YellowPileCard),
              BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile), 15, 25);
          Pile.AddCard(Take);
          BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
          BobSystem.EnableBob(BOB_Pile, true);
        } else {
          // Hazard Card - Put on Top.
          YellowCurrentCard = Take;
          MoveCard(Take, BobSystem.GetBobX(BOB_YellowPileCard), BobSystem.GetBobY(BOB_YellowPileCard),
              BobSystem.GetBobX(BOB_YellowCard), BobSystem.GetBobY(BOB_YellowCard), 15, 25);
          if (YellowCurrentCard==SGNCardDeck.Hazard_Limit) {
            YellowLimited = true;
            BobSystem.EnableBob(BOB_YellowLimit, true);
          }
          BobSystem.DisplayBobFrame(BOB_YellowCard, YellowCurrentCard%4, YellowCurrentCard/4);
          BobSystem.EnableBob(BOB_YellowCard, true);
        }
      }
    }
  } // DoYellowMarker()



  /**
   * Same flow as PlaceRedMoveCard for the blue column, using the blue fields and bobs.
   */
  private void PlaceBlueMoveCard()
  {
    if (SGNCardDeck.GetCardMoveValue(Pile.SeeLastCard())>0) {
      BlueCurrentCard = Pile.TakeLastCard();
      if (Pile.GetCardsLeftInDeck()!=0) {
        BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
        BobSystem.EnableBob(BOB_Pile, true);
      } else
        BobSystem.EnableBob(BOB_Pile, false);
      MoveCard(BlueCurrentCard, BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile),
          BobSystem.GetBobX(BOB_BlueCard), BobSystem.GetBobY(BOB_BlueCard), 10, 25);
      BobSystem.DisplayBobFrame(BOB_BlueCard, BlueCurrentCard%4, BlueCurrentCard/4);
      BobSystem.EnableBob(BOB_BlueCard, true);
      BlueAt = BlueAt + SGNCardDeck.GetCardMoveValue(BlueCurrentCard);

      // Marks are dealt before the bonus check, as for the other two columns.
      DoBlueMarker();


      if ((BlueBonus>0)&&(BlueAt>=BlueBonus)) {

        if (BlueBonus==BlueAt) {
          BlueLimited = false;
          BobSystem.EnableBob(BOB_BlueLimit, false);
          if (BlueCurrentCard==SGNCardDeck.Hazard_Gas) BlueCurrentCard = SGNCardDeck.Fix_Gas;
          if (BlueCurrentCard==SGNCardDeck.Hazard_Sleep) BlueCurrentCard = SGNCardDeck.Fix_Sleep;
          if (BlueCurrentCard==SGNCardDeck.Hazard_Tire) BlueCurrentCard = SGNCardDeck.Fix_Tire;
          if (BlueCurrentCard==SGNCardDeck.Hazard_Limit) BlueCurrentCard = SGNCardDeck.Fix_Limit;
          BobSystem.DisplayBobFrame(BOB_BlueCard, BlueCurrentCard%4, BlueCurrentCard/4);
          BobSystem.EnableBob(BOB_BlueCard, true);
          Pile.AddCard(SGNCardDeck.Move_150);
          BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
          BobSystem.EnableBob(BOB_Pile, true);
        }

        BlueBonus=0;
      }

      if ((Deck.GetCardsLeftInDeck()!=0)&&(Pile.GetCardsLeftInDeck()==0))
          TakeCardFromDeck();

      BobSystem.SetBobX(BOB_BlueTruck, BackgroundLeft+8-BobSystem.GetBobShapeWidth(SHAPE_Trucks)+(4*(BlueAt/25)));

    }
  } // PlaceBlueMoveCard()

  /**
   * Same marker handling as DoRedMarker for the blue column.
   */
  private void DoBlueMarker() {
    while (BlueAt>=BlueNextMarker) {
      if (BlueNextMarker==1000) {
        if (BlueAt==1000) {
          if (random(100)<50)
            BlueTopPile.AddCard(SGNCardDeck.Move_300);
          else
            BlueTopPile.AddCard(SGNCardDeck.TowTruck);
        } else
          BlueTopPile.AddCard(random(4));
        BobSystem.SetBobShape(BOB_BluePileCard, SHAPE_Cards);
        BobSystem.SetBobFrames(BOB_BluePileCard, 4, 4);
        BobSystem.DisplayBobFrame(BOB_BluePileCard, BlueTopPile.SeeLastCard()%4, BlueTopPile.SeeLastCard()/4);
        BlueNextMarker = 2000;
      } else {
        BlueNextMarker = BlueNextMarker + 100;

        int Take = BlueTopPile.TakeLastCard();

        if (!SGNCardDeck.IsHazardCard(Take)) {
          MoveCard(Take, BobSystem.GetBobX(BOB_BluePileCard), BobSystem.GetBobY(BOB_BluePileCard),
              BobSystem.GetBobX(BOB_Pile), BobSystem.GetBobY(BOB_Pile), 15, 25);
          Pile.AddCard(Take);
          BobSystem.DisplayBobFrame(BOB_Pile, Pile.SeeLastCard()%4, Pile.SeeLastCard()/4);
          BobSystem.EnableBob(BOB_Pile, true);
        } else {
          // Hazard Card - Put on Top.
          BlueCurrentCard = Take;
          MoveCard(Take, BobSystem.GetBobX(BOB_BluePileCard), BobSystem.GetBobY(BOB_BluePileCard),
              BobSystem.GetBobX(BOB_BlueCard), BobSystem.GetBobY(BOB_BlueCard), 15, 25);
          if (BlueCurrentCard==SGNCardDeck.Hazard_Limit) {
            BlueLimited = true;
            BobSystem.EnableBob(BOB_BlueLimit, true);
          }
          BobSystem.DisplayBobFrame(BOB_BlueCard, BlueCurrentCard%4, BlueCurrentCard/4);
          BobSystem.EnableBob(BOB_BlueCard, true);
        }
      }
    }
  } // DoBlueMarker()


  /**
   * Builds a 50-card deck of 10 each of the 25, 50 and 75 moves, 4 of the 100 move and 4 of each
   * fix card, then shuffles it.
   */
  private void BuildDeck()
  {
    int i;

    for (i=0; i<10; i++)
      Deck.AddCard(SGNCardDeck.Move_25);

    for (i=0; i<10; i++)
      Deck.AddCard(SGNCardDeck.Move_50);

    for (i=0; i<10; i++)
      Deck.AddCard(SGNCardDeck.Move_75);

    for (i=0; i<4; i++)
      Deck.AddCard(SGNCardDeck.Move_100);

    for (i=0; i<4; i++)
      Deck.AddCard(SGNCardDeck.Fix_Gas);

    for (i=0; i<4; i++)
      Deck.AddCard(SGNCardDeck.Fix_Limit);

    for (i=0; i<4; i++)
      Deck.AddCard(SGNCardDeck.Fix_Sleep);

    for (i=0; i<4; i++)
      Deck.AddCard(SGNCardDeck.Fix_Tire);

    Deck.Shuffle();
  } // BuildDeck()


  /**
   * Counts both the fire game action and the 5 key as fire.
   */
  private boolean IsFirePressed(int KeyCode) {
    int gameAction = Canvas.getGameAction(KeyCode);
    return (gameAction == Canvas.FIRE) || (KeyCode == Canvas.KEY_NUM5);
  } // IsFirePressed()

  private boolean IsUpPressed(int KeyCode) {
    int gameAction = Canvas.getGameAction(KeyCode);
    return gameAction == Canvas.UP;
  } // IsUpPressed()

  private boolean IsLeftPressed(int KeyCode) {
    int gameAction = Canvas.getGameAction(KeyCode);
    return gameAction == Canvas.LEFT;
  } // IsLeftPressed()

  private boolean IsRightPressed(int KeyCode) {
    int gameAction = Canvas.getGameAction(KeyCode);
    return gameAction == Canvas.RIGHT;
  } // IsRightPressed()


  /**
   * The width is measured with GameFont, so the text only lands centered when GameFont is the font
   * set on the Graphics.
   */
  private void DrawTextOutlinedCenteredX(Graphics g, String t, int y, int red, int green, int blue) {
    DrawOutlinedText(g, (ScreenWidth - GameFont.stringWidth(t)) / 2, y, t, red, green, blue);
  } // DrawTextOutlinedCenteredX()


  /**
   * Runs before the bobs are drawn each frame and hides the current-card and limit bobs of columns
   * at 1000 or more; blue's are left alone while the win image is shown.
   */
  public void PreUpdateScreen(Graphics g) {
    if ((!Paused)&&(Canvas.DrawMode == SGNGameSystem.DRAWMODE_Draw)) {
      if (RedAt>=1000) {
        BobSystem.EnableBob(BOB_RedCard, false);
        BobSystem.EnableBob(BOB_RedLimit, false);
      }
      if (YellowAt>=1000) {
        BobSystem.EnableBob(BOB_YellowCard, false);
        BobSystem.EnableBob(BOB_YellowLimit, false);
      }
      if ((!GameOver)&&(BlueAt>=1000)) {
        BobSystem.EnableBob(BOB_BlueCard, false);
        BobSystem.EnableBob(BOB_BlueLimit, false);
      }
      return;
    }
    // When paused or not in draw mode, sleeps briefly instead of changing any bobs.
    Wait(10);
  } // PreUpdateScreen()


  /**
   * Draws the ad screen: a loading line while the banner loads, otherwise a background, the banner
   * and the countdown.
   */
  public void DrawAd(Graphics g) {
    g.setClip(0, 0, ScreenWidth, ScreenHeight);

    if (AdsLoading) {
      DrawTextOutlinedCenteredX(g, "Downloading data...", 15, 250, 250, 250);
      return;
    }

    // Falls back to a solid fill when the background image did not load.
    if (AdBkgImage == null) {
      g.setColor(119, 158, 248);
      g.fillRect(0, 0, ScreenWidth, ScreenHeight);
    } else
      g.drawImage(AdBkgImage, 0, 0, 0);

    if (SOMABanner != null) {
      DrawTextOutlinedCenteredX(g, "Brought to you by:", 15, 250, 250, 250);
      try {
        // The banner gets the area from two text lines below a 15-pixel top margin to three lines
        // above the bottom; with a 15-pixel font it starts at y 45 and is the screen height minus
        // 60 tall. Paint exceptions are ignored.
        SOMABanner.paint(0, 15 + GameFont.getHeight()*2, ScreenWidth,
            ScreenHeight - (15 + GameFont.getHeight()*3), g);
      } catch (Exception e) {
      }
    }

    // The countdown line sits three font heights above the bottom and is drawn only while time
    // remains.
    if (AdTimer > 0) {
      DrawTextOutlinedCenteredX(g, "Next Game: " + String.valueOf(AdTimer),
          ScreenHeight - 3*GameFont.getHeight(), 250, 250, 0);
    }
  } // DrawAd()


  /**
   * Draws text and image overlays after the bobs, chosen by GameMode; while an ad is loading only
   * the loading screen is drawn.
   */
  public void PostUpdateScreen(Graphics g) {
    if ((!Paused)&&(Canvas.DrawMode == SGNGameSystem.DRAWMODE_Draw)) {

      if (AdsLoading) {
        DrawAd(g);
        return;
      }

      // The full-screen ad mode draws the ad, then falls through to the menu and soft-key labels
      // below.
      if (GameMode == GM_AdInteractive) DrawAd(g);

      // Setup screens show the capture prompt for steps 1 and 2 and the sound-test text for steps
      // 3 to 5, then return without the normal soft-key labels.
      if (GameMode == GM_SetKeys) {
        g.setFont(GameFont);
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        DrawTextOutlinedCenteredX(g, "Game Setup", 1, 0, 200, 0);
        if (SetUpStep <= 2) {
          DrawTextOutlinedCenteredX(g, "Set Soft Keys", GameFont.getHeight()*3, 250, 250, 0);
          DrawTextOutlinedCenteredX(g, "Press the button", GameFont.getHeight()*5, 250, 250, 250);
          DrawTextOutlinedCenteredX(g, "under the screen", GameFont.getHeight()*6, 250, 250, 250);
          if (SetUpStep == 1)
            DrawTextOutlinedCenteredX(g, "on the Left.", GameFont.getHeight()*7, 250, 250, 250);
          else
            DrawTextOutlinedCenteredX(g, "on the Right.", GameFont.getHeight()*7, 250, 250, 250);
        } else {
          DrawTextOutlinedCenteredX(g, "Setup Sound", GameFont.getHeight()*3, 250, 250, 0);
          if (SetUpStep == 3)
            DrawTextOutlinedCenteredX(g, "Trying MP3", GameFont.getHeight()*5, 250, 250, 250);
          if (SetUpStep == 4)
            DrawTextOutlinedCenteredX(g, "Trying MPEG", GameFont.getHeight()*5, 250, 250, 250);
          if (SetUpStep == 5)
            DrawTextOutlinedCenteredX(g, "Trying AMR", GameFont.getHeight()*5, 250, 250, 250);
          DrawTextOutlinedCenteredX(g, "Did you hear the sound?", GameFont.getHeight()*7, 250, 250, 250);
        }
        DrawOutlinedText(g, 2, ScreenHeight - GameFont.getHeight() - 1, SoftKeyTextLeft, 153, 204, 255);
        DrawOutlinedText(g, ScreenWidth - GameFont.stringWidth(SoftKeyTextRight) - 2,
            ScreenHeight - GameFont.getHeight() - 2, SoftKeyTextRight, 153, 204, 255);
        return;
      }

      // Column point totals are drawn in white, and any remaining bonus targets in yellow one row
      // below, each under its column.
      if (GameMode == GM_Play) {
        if (!GameOver) {
          DrawNumbers(g, NumbersWhiteImage, BackgroundLeft+26, 89+BackgroundTop, String.valueOf(RedAt));
          DrawNumbers(g, NumbersWhiteImage, BackgroundLeft+71, 89+BackgroundTop, String.valueOf(YellowAt));
          DrawNumbers(g, NumbersWhiteImage, BackgroundLeft+117, 89+BackgroundTop, String.valueOf(BlueAt));
          if (RedBonus > 0)
            DrawNumbers(g, NumbersYellowImage, BackgroundLeft+26, 99+BackgroundTop, String.valueOf(RedBonus));
          if (YellowBonus > 0)
            DrawNumbers(g, NumbersYellowImage, BackgroundLeft+71, 99+BackgroundTop, String.valueOf(YellowBonus));
          if (BlueBonus > 0)
            DrawNumbers(g, NumbersYellowImage, BackgroundLeft+117, 99+BackgroundTop, String.valueOf(BlueBonus));
        }
        if (TopMessage.length() > 0) {
          g.setFont(GameFont);
          g.setColor(255, 255, 255);
          // Centers TopMessage within a 152-pixel band starting at x 6, which does not follow
          // BackgroundLeft.
          int x2 = 6 + (152 - GameFont.stringWidth(TopMessage)) / 2;
          g.drawString(TopMessage, x2, 150 + GameFont.getHeight(), 0);
        }
      } else if (GameMode == GM_SGNTitle) {
        // The splash screen shows the web site text at the bottom-right corner.
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        int x2 = ScreenWidth - GameFont.stringWidth(SGNWebSite);
        int y2 = ScreenHeight - GameFont.getHeight();
        g.setColor(200, 200, 200);
        g.setFont(GameFont);
        g.drawString(SGNWebSite, x2, y2, 0);
      } else if (GameMode == GM_GameTitle) {
        // Alternate between the copyright and web site shapes.
        if (CopyrightCounter < System.currentTimeMillis()) {
          CopyrightCounter = System.currentTimeMillis() + 2000;
          if (CopyrightStep == 0)
            CopyrightStep = 1;
          else
            CopyrightStep = 0;
          if (CopyrightStep == 0)
            BobSystem.CreateBob(BOB_Copyright, (ScreenWidth - BobSystem.GetBobShapeWidth(SHAPE_Copyright)) / 2,
                ScreenHeight - BobSystem.GetBobShapeHeight(SHAPE_Copyright) - GameFont.getHeight() - 3, SHAPE_Copyright);
          if (CopyrightStep == 1)
            BobSystem.CreateBob(BOB_Copyright, (ScreenWidth - BobSystem.GetBobShapeWidth(SHAPE_WebSite)) / 2,
                ScreenHeight - BobSystem.GetBobShapeHeight(SHAPE_WebSite) - GameFont.getHeight() - 3, SHAPE_WebSite);
        }
        if (DisplayCopyrights) {
          g.setClip(0, 0, ScreenWidth, ScreenHeight);
          int x2 = ScreenWidth - GameFont.stringWidth(SGNCopyright);
          int y2 = ScreenHeight - GameFont.getHeight();
          g.setFont(GameFont);
          x2 = ScreenWidth - GameFont.stringWidth(SGNWebSite);
        }
      }

      // An in-game ad is drawn over whatever screen is current.
      if (ShowInGameAd) DrawAd(g);

      // The menu image is drawn centered above everything except the soft-key labels.
      if (MenuUp)
        g.drawImage(MenuImage, (ScreenWidth - MenuImage.getWidth()) / 2,
            (ScreenHeight - MenuImage.getHeight()) / 2, 0);

      // Soft-key labels are drawn on every screen but the splash, left-aligned and right-aligned
      // at the bottom.
      if (GameMode != GM_SGNTitle) {
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        DrawOutlinedText(g, 2, ScreenHeight - GameFont.getHeight(), SoftKeyTextLeft, 255, 255, 0);
        DrawOutlinedText(g, ScreenWidth - GameFont.stringWidth(SoftKeyTextRight) - 2,
            ScreenHeight - GameFont.getHeight(), SoftKeyTextRight, 255, 255, 0);
      }
      return;
    }
    // When paused or not in draw mode, sleeps briefly instead of drawing.
    Wait(1);
  } // PostUpdateScreen()


  private void DrawOutlinedText(Graphics g, int x, int y, String t) {
    DrawOutlinedText(g, x, y, t, 255, 255, 255);
  } // DrawOutlinedText()

  /**
   * Draws the text nine times in black at every offset from -1 to 1, then once in the color on
   * top, which leaves a one-pixel black outline.
   */
  private void DrawOutlinedText(Graphics g, int x, int y, String t, int red, int green, int blue) {
    g.setColor(0, 0, 0);
    for (int yy = -1; yy < 2; yy++)
      for (int xx = -1; xx < 2; xx++)
        g.drawString(t, x + xx, y + yy, 0);
    g.setColor(red, green, blue);
    g.drawString(t, x, y, 0);
  } // DrawOutlinedText()


  /**
   * Reads three record stores: the main one holding the consent flag, then one each for the left
   * and right soft-key codes stored as decimal text.
   */
  private void LoadGameData() {
    try {
      // Open and close errors on the main store are ignored; readRMS reads from whatever rs holds.
      rs = RecordStore.openRecordStore(RECORD_STORE, true);
    } catch (Exception e) {
    }
    String Data = readRMS();
    try {
      rs.closeRecordStore();
    } catch (Exception e) {
    }

    int LoadAt = 0;

    // A leading '*' is treated as no saved settings: defaults are set and the soft-key stores are
    // not read, so SoftKeyLeft stays 0 and run() starts setup.
    if (Data.charAt(0) == '*') {
      OptionSound = true;
      SoftKeyLeft = 0;
      SoftKeyRight = 0;
      AdAgreementAccepted = false;
      return;
    }

    AdAgreementAccepted = false;
    // The record holds two characters: 'Y' or 'N' for consent, then a letter read as an offset
    // from 'A'; SaveGameData always writes 'A', which gives 0.
    if (Data.charAt(LoadAt++) == 'Y') AdAgreementAccepted = true;

    int aa = Data.charAt(LoadAt++) - 'A';

    try {
      rs = RecordStore.openRecordStore(RECORD_STORE_BUTTON_LEFT, true);
      Data = readRMS();
      rs.closeRecordStore();
      // Parsed as a base-10 long and cast to int; a parse or store error falls back to 0, which
      // sends run() into setup.
      SoftKeyLeft = (int) Long.parseLong(Data, 10);
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
      SoftKeyLeft = 0;
    } catch (RecordStoreNotOpenException ex) {
      ex.printStackTrace();
      SoftKeyLeft = 0;
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
      SoftKeyLeft = 0;
    }

    try {
      rs = RecordStore.openRecordStore(RECORD_STORE_BUTTON_RIGHT, true);
      Data = readRMS();
      rs.closeRecordStore();
      // The right code is read the same way; any failure here clears both codes, so setup runs
      // again for both keys.
      SoftKeyRight = (int) Long.parseLong(Data, 10);
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
      SoftKeyLeft = 0;
      SoftKeyRight = 0;
    } catch (RecordStoreNotOpenException ex) {
      SoftKeyLeft = 0;
      SoftKeyRight = 0;
      ex.printStackTrace();
    } catch (RecordStoreException ex) {
      SoftKeyLeft = 0;
      SoftKeyRight = 0;
      ex.printStackTrace();
    }
  } // LoadGameData()


  /**
   * Skipped while the midlet is exiting. Rewrites all three stores from scratch; with consent
   * given and key codes 21 and 22 they hold "YA", "21" and "22".
   */
  private void SaveGameData() {
    if (Midlet.Exiting) return;

    String b = "";

    if (AdAgreementAccepted)
      b = b + 'Y';
    else
      b = b + 'N';

    b = b + 'A';

    // The main store is deleted before being reopened, so the write leaves only the new record.
    deleteRMS();
    try {
      rs = RecordStore.openRecordStore(RECORD_STORE, true);
    } catch (Exception e) {
    }
    writeStream(b);
    try {
      rs.closeRecordStore();
    } catch (Exception e) {
    }

    // Both soft-key stores are deleted before being rewritten, for the same reason.
    deleteRMSByName(RECORD_STORE_BUTTON_LEFT);
    deleteRMSByName(RECORD_STORE_BUTTON_RIGHT);

    b = String.valueOf(SoftKeyLeft);
    try {
      rs = RecordStore.openRecordStore(RECORD_STORE_BUTTON_LEFT, true);
    } catch (Exception e) {
    }
    writeStream(b);
    try {
      rs.closeRecordStore();
    } catch (Exception e) {
    }

    b = String.valueOf(SoftKeyRight);
    try {
      rs = RecordStore.openRecordStore(RECORD_STORE_BUTTON_RIGHT, true);
    } catch (Exception e) {
    }
    writeStream(b);
    try {
      rs.closeRecordStore();
    } catch (Exception e) {
    }
  } // SaveGameData()


  /**
   * Shows the logo centered on black for three seconds, then frees its shape; in the splash mode
   * keys only reach the banner, so game input is ignored.
   */
  private void ShowSGNSplash() {
    BobSystem.ResetBobs();
    BobSystem.SetBackgroundShape(-1);
    BobSystem.SetBackgroundColor(0, 0, 0);
    Wait(100);
    BobSystem.LoadBobShape(SHAPE_SGNLogo, "SGNGames");
    BobSystem.CreateBob(BOB_TitleScreen, (ScreenWidth - BobSystem.GetBobShapeWidth(SHAPE_SGNLogo)) / 2,
        (ScreenHeight - BobSystem.GetBobShapeHeight(SHAPE_SGNLogo)) / 2, SHAPE_SGNLogo);
    GameMode = GM_SGNTitle;
    Wait(3000);
    BobSystem.ResetBobs();
    BobSystem.UnloadBobShape(SHAPE_SGNLogo);
  } // ShowSGNSplash()


  /**
   * Fetches a banner and shows it for a 15-second countdown before returning; the worker thread
   * blocks here the whole time.
   */
  private void DoAd() {
    SoftKeyTextLeft = "";
    SoftKeyTextRight = "";
    ShowingAd = true;
    AdTimer = 15;
    AdsLoading = true;
    SOMABanner = null;
    // The screen is unblanked so the loading text is drawn while the fetch runs.
    BlankScreen(false);

    try {
      SOMABanner = Midlet.somaLibrary.getBanner(SOMA_AD_SPACE_ID);
    } catch (SynchronizationException e) {
      AdsLoading = false;
      e.printStackTrace();
      // If the user denied network access or the fetch hit an I/O error, the app exits; other
      // failures leave SOMABanner null and skip the display below.
      if ((e.getReason() == SynchronizationException.REASON_ACCESS_NOT_ALLOWED_BY_USER) ||
          (e.getReason() == SynchronizationException.REASON_IO)) {
        Midlet.exitRequested();
        Exited = true;
        return;
      }
    }

    if (SOMABanner != null) {
      // A full-screen ad switches GameMode; an in-game ad keeps the current mode and screen.
      if (!ShowInGameAd) GameMode = GM_AdInteractive;

      ResetButtons();

      Command cmd = SOMABanner.getCommand();
      SoftKeyTextLeft = "View Full Ad";
      // The left soft key ends up labelled with the banner's own command label.
      SoftKeyTextLeft = cmd.getLabel();
      SoftKeyTextRight = "";
      AdsLoading = false;

      // Count down the ad display time in seconds.
      while (AdTimer > 0) {
        // Each outer pass waits one second in 100 ms slices, so an AdTimer of 15 gives about 15
        // seconds.
        long EndTime = System.currentTimeMillis() + 1000;
        while (EndTime > System.currentTimeMillis()) {
          Wait(100);
          // The left soft key saves settings, passes the banner action to the library and asks the
          // midlet to exit; the break only ends the current second, so the countdown keeps
          // running.
          if (SoftkeyLeftPressed) {
            SaveGameData();
            Midlet.somaLibrary.handleBannerAction(SOMABanner);
            Midlet.exitRequested();
            ResetButtons();
            break;
          }
        }
        AdTimer--;
      }

      // Bobs are kept when the ad was drawn over a game screen and cleared after a full-screen ad.
      if (!ShowInGameAd) BobSystem.ResetBobs();
    }

    ShowingAd = false;
  } // DoAd()


  private void DoTitleScreen() {
    BlankScreen(true);
    BobSystem.ResetBobs();
    BobSystem.SetBackgroundColor(0, 0, 0);

    SoftKeyTextLeft = "Start";
    SoftKeyTextRight = "Menu";

    BobSystem.LoadBobShape(SHAPE_TitlePicture, "TitleScreen");
    BobSystem.LoadBobShape(SHAPE_Copyright, "Copyright");
    BobSystem.LoadBobShape(SHAPE_WebSite, "WebSite");

    int yy = ScreenHeight / 2 - 2;
    int xx = (ScreenWidth - BobSystem.GetBobShapeWidth(SHAPE_TitlePicture)) / 2;

    BobSystem.CreateBob(BOB_TitleScreen, xx, ScreenHeight - BobSystem.GetBobShapeHeight(SHAPE_TitlePicture), SHAPE_TitlePicture);
    BobSystem.CreateBob(BOB_Copyright, (ScreenWidth - BobSystem.GetBobShapeWidth(SHAPE_Copyright)) / 2, 1, SHAPE_Copyright);

    GameMode = GM_GameTitle;
    LastKey = 0;

    long StopTime = System.currentTimeMillis() + 2000;

    DisplayCopyrights = true;
    CopyrightCounter = System.currentTimeMillis() + 1;
    CopyrightStep = 1;

    BlankScreen(false);

    boolean Started = false;

    while ((!Exited)&&(!Started)) {
      Wait(10);
      if (MenuUp) DoMenu();
      if ((ScreenHeight < 100)&&(StopTime < System.currentTimeMillis()))
        DisplayCopyrights = false;
      // Any key sets LastKey and so starts the game; soft keys set flags instead, and only the
      // left one starts it.
      if ((LastKey != 0)||(SoftkeyLeftPressed))
        Started = true;
    }

    ResetButtons();
    // The left label is 'Quit' while PlayGame builds the game screen, until it sets 'New Game'.
    SoftKeyTextLeft = "Quit";
    BobSystem.ResetBobs();
    DisplayCopyrights = false;
  } // DoTitleScreen()


  public void run() {
    Thread currentThread = Thread.currentThread();

    Init();

    // Consent is asked only when not already stored; declining exits before anything else is
    // shown.
    if ((!AdAgreementAccepted)&&(!DoAdAccept())) {
      Midlet.exitRequested();
      return;
    }

    ShowSGNSplash();

    // SoftKeyLeft 0 means no saved key codes, so the capture screens run and the codes are saved
    // before the first ad.
    if (SoftKeyLeft == 0) {
      GameMode = GM_SetKeys;
      SetSoftkeys();
      SaveGameData();
    }

    // One ad is shown before the first title screen.
    DoAd();

    // Loops title and game until stop() replaces GameThread or the title screen's menu sets
    // Exited; PlayGame uses Exited as its own end signal, so it is cleared after each game for the
    // loop to go on.
    while ((currentThread == GameThread)&&(!Exited)) {
      DoTitleScreen();
      if (!Exited) {
        PlayGame();
        Exited = false;
      }
    }
  } // run()

  /**
   * Creates a new worker thread on each call; run() compares itself with GameThread, so only the
   * latest thread keeps looping.
   */
  public synchronized void start() {
    GameThread = new Thread(this);
    GameThread.start();
  } // start()

  /**
   * Clearing GameThread and setting Exited makes the running loops return; it does not wait for
   * the thread to finish.
   */
  public synchronized void stop() {
    GameThread = null;
    Exited = true;
  } // stop()


  /**
   * Clears all polled input so a key seen by one loop does not also trigger the next loop.
   */
  private void ResetButtons() {
    LastKey = 0;
    LeftPressed = false;
    RightPressed = false;
    SoftkeyLeftPressed = false;
    SoftkeyRightPressed = false;
  } // ResetButtons()


  /**
   * Captures the two soft-key codes in turn: the next non-zero key that is not '#' is stored, and
   * '#' skips that key and leaves its code 0.
   */
  private void SetSoftkeys() {
    SettingSoftkeys = true;
    SetUpStep = 1;
    LastKey = 0;
    SoftKeyLeft = 0;
    SoftKeyRight = 0;
    GameMode = GM_SetKeys;

    SoftKeyTextLeft = "Select Left";
    SoftKeyTextRight = "";

    while (SoftKeyLeft == 0) {
      if ((LastKey != Canvas.KEY_POUND)&&(LastKey != 0)) SoftKeyLeft = LastKey;
      if (LastKey == Canvas.KEY_POUND) break;
      Wait(100);
    }

    LastKey = 0;
    SoftKeyTextLeft = "";
    SoftKeyTextRight = "";

    // LastKey is cleared before this half-second pause, so a key pressed during it is captured as
    // the right key.
    Wait(500);

    SoftKeyTextLeft = "";
    SoftKeyTextRight = "Select Right ";
    SetUpStep = 2;

    while (SoftKeyRight == 0) {
      if ((LastKey != Canvas.KEY_POUND)&&(LastKey != 0)) SoftKeyRight = LastKey;
      if (LastKey == Canvas.KEY_POUND) break;
      Wait(100);
    }

    SoftKeyTextLeft = "";
    SoftKeyTextRight = "";
    SoftKeyTextLeft = "";
    SoftKeyTextRight = "";

    // Saves the captured codes at once, so the setup is kept even if the game is never played.
    SaveGameData();

    SetUpStep = 0;
    LastKey = 0;
    // Ends raw capture; from here ProcessKeyPressed treats the two codes as soft keys.
    SettingSoftkeys = false;

    BlankScreen(true);
  } // SetSoftkeys()


  /**
   * Runs the pause menu modally on the worker thread, polling every 100 ms; the soft-key labels
   * are saved first and restored on close.
   */
  void DoMenu() {
    String SavedLeft = SoftKeyTextLeft;
    String SavedRight = SoftKeyTextRight;

    SoftKeyTextLeft = "";
    SoftKeyTextRight = "Cancel";

    System.gc();

    LastKey = 0;
    ResetButtons();

    boolean Open = true;

    while (Open) {
      // The right soft key, key 0 or '#' closes the menu.
      if ((SoftkeyRightPressed)||(LastKey == Canvas.KEY_NUM0)||(LastKey == Canvas.KEY_POUND)) {
        Open = false;
        break;
      }

      // Key 1 saves settings and asks the midlet to show help; the menu stays open.
      if (LastKey == Canvas.KEY_NUM1) {
        SaveGameData();
        Midlet.helpRequested();
        LastKey = 0;
        ResetButtons();
      }

      // Key 2 quits: Exited stops the caller's loops and the midlet is asked to exit after
      // settings are saved.
      if (LastKey == Canvas.KEY_NUM2) {
        Open = false;
        Exited = true;
        SaveGameData();
        Midlet.exitRequested();
        LastKey = 0;
        ResetButtons();
      }

      // Key 6 shows a confirm alert; the menu keeps polling behind it and ExecuteCommand handles
      // the answer on the UI thread.
      if (LastKey == Canvas.KEY_NUM6) {
        Alert alert = new Alert("Reset Set Up",
            "Set up will be enabled and the game will exit. Restart the game to enter set up. Are you sure you want to do this?",
            null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(yesSetUpCommand);
        alert.addCommand(noCommand);
        alert.setCommandListener(Canvas);
        Display.getDisplay(Midlet).setCurrent(alert);
        LastKey = 0;
        ResetButtons();
      }

      // Key 7 shows a confirm alert whose 'Yes' only saves the current settings, as ExecuteCommand
      // shows.
      if (LastKey == Canvas.KEY_NUM7) {
        Alert alert = new Alert("Reset Winnings",
            "This will set the Score back to the default. Are you sure you want to do this?",
            null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(yesScoresCommand);
        alert.addCommand(noCommand);
        alert.setCommandListener(Canvas);
        Display.getDisplay(Midlet).setCurrent(alert);
        LastKey = 0;
        ResetButtons();
      }

      Wait(100);
    }

    LastKey = 0;
    ResetButtons();
    MenuUp = false;

    SoftKeyTextLeft = SavedLeft;
    SoftKeyTextRight = SavedRight;
  } // DoMenu()


  /**
   * Draws digits from a horizontal strip by clipping a 9-pixel-high window, 7 wide or 6 for '1',
   * and shifting the strip left by the digit's offset; after each character x steps back one
   * pixel, so "10" draws '1' at x and '0' at x plus 5.
   */
  public void DrawNumbers(Graphics g, Image NumbersImage, int x, int y, String Text) {
    NumberIter = 0;
    while (NumberIter < Text.length()) {
      NumberAtPosition = Text.charAt(NumberIter);
      switch (NumberAtPosition) {
        case '0':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x, y, 0);
          x += 7;
          break;
        case '1':
          g.setClip(x, y, 6, 9);
          g.drawImage(NumbersImage, x - 8, y, 0);
          x += 6;
          break;
        case '2':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 15, y, 0);
          x += 7;
          break;
        case '3':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 23, y, 0);
          x += 7;
          break;
        case '4':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 30, y, 0);
          x += 7;
          break;
        case '5':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 38, y, 0);
          x += 7;
          break;
        case '6':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 45, y, 0);
          x += 7;
          break;
        case '7':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 53, y, 0);
          x += 7;
          break;
        case '8':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 61, y, 0);
          x += 7;
          break;
        case '9':
          g.setClip(x, y, 7, 9);
          g.drawImage(NumbersImage, x - 68, y, 0);
          x += 7;
          break;
        // Other characters draw nothing but still move x back one pixel.
        default:
          break;
      }
      x--;
      NumberIter++;
    }
    // Restores the full-screen clip so later drawing is not limited to the last digit's window.
    g.setClip(0, 0, ScreenWidth, ScreenHeight);
  } // DrawNumbers()


  /**
   * Sums 6 for '1' and 7 for every other digit, other characters adding 0, so "150" gives 20.
   */
  public int GetNumbersWidth(String Text) {
    NumberX = 0;
    NumberIter = 0;
    while (NumberIter < Text.length()) {
      NumberAtPosition = Text.charAt(NumberIter);
      switch (NumberAtPosition) {
        case '0':
          NumberX += 7;
          break;
        case '1':
          NumberX += 6;
          break;
        case '2':
          NumberX += 7;
          break;
        case '3':
          NumberX += 7;
          break;
        case '4':
          NumberX += 7;
          break;
        case '5':
          NumberX += 7;
          break;
        case '6':
          NumberX += 7;
          break;
        case '7':
          NumberX += 7;
          break;
        case '8':
          NumberX += 7;
          break;
        case '9':
          NumberX += 7;
          break;
        default:
          break;
      }
      NumberIter++;
    }
    return NumberX;
  } // GetNumbersWidth()


  /**
   * Shows the consent alert and blocks the worker thread, polling every 10 ms, until
   * ExecuteCommand sets AdsAccepted or AdsDeclined on the UI thread; returns whether the user
   * accepted.
   */
  private boolean DoAdAccept() {
    AdsAccepted = false;
    AdsDeclined = false;

    Alert alert = new Alert("Important Notice",
        "BY CHOOSING TO RUN THE SOFTWARE, YOU EXPRESSLY AGREE TO THE EULA AND THE PRIVACY STATEMENT, AND CONSENT TO AUTOMATICALLY RECEIVE ADVERTISEMENTS ON YOUR MOBILE DEVICE IN CONNECTION WITH YOUR RECEIPT OF THE SMAATO SERVICE. YOUR WIRELESS SERVICE PROVIDER IS LIKELY TO IMPOSE DATA CHARGES AND TAXES (WHICH MAY VARY SIGNIFICANTLY BASED ON YOUR DATA PLAN WITH THE CARRIER) TO DATA TRANSFERS WHEN YOU ACCESS THE SMAATO SERVICE ON YOUR MOBILE DEVICE, INCLUDING THE DOWNLOAD OF SOFTWARE, CONTENT, INFORMATION AND ADVERTISEMENTS FROM CLIENT OR A THIRD PARTY.\n\nVisit go.fungames.example for more information.\n\n",
        null, AlertType.WARNING);
    alert.setTimeout(Alert.FOREVER);
    alert.addCommand(AdAcceptCommand);
    alert.addCommand(AdDeclineCommand);
    alert.setCommandListener(Canvas);
    Display.getDisplay(Midlet).setCurrent(alert);

    LastKey = 0;
    // Clears input gathered before the alert so it does not reach the screens shown after it.
    ResetButtons();

    while ((!AdsAccepted)&&(!AdsDeclined)) {
      Wait(10);
    }

    return AdsAccepted;
  } // DoAdAccept()

}
