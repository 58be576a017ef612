/*
 * Plays the game only through key presses on the canvas, and each test starts with the ad server's
 * error answer so that no banner interrupts play. Piles, distances and flags are read and
 * overwritten by field name through Host.Get and Host.Set. This lets a test place exact cards on a
 * pile or a truck's stack before a move. Play presses a key and waits until the game thread has
 * taken it, so a check or a SetCards call never races with a move still running. The menu helpers
 * wait for the game's MenuUp flag and for the right soft key's label to change.
 */
package Meltato;

import static Meltato.Host.*;
import static Meltato.SGNCardDeck.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The title screen, the play and the menu, through the keys; some tests set a pile's cards first.
 */
public class GameTest {

  @Before
  public void NoBanners() throws Exception {
    // With the error answer no banner is shown after the notice or between games.
    AdError(true);
  }

  @After
  public void End() throws Exception {
    EndGame();
    AdError(false);
  }

  private static SGNCardDeck Cards(String Pile) {
    // Get searches the object's class and its superclasses for the named field, so a misspelt pile
    // name fails with IllegalArgumentException.
    return (SGNCardDeck) Get(TheGame, Pile);
  }

  /** Sets a pile's cards, the last one on top. */
  private static void SetCards(String Pile, int... Cards) {
    // The pile is emptied before the cards are added in order; given no cards, it is left empty.
    Cards(Pile).Reset();
    for (int Card : Cards) Cards(Pile).AddCard(Card);
  }

  private static int Miles(String Truck) {
    // A truck's distance is kept in the field named after its colour plus At, such as RedAt.
    return (Integer) Get(TheGame, Truck + "At");
  }

  private static void Play(int Key) {
    Press(Key);
    // LastKey going back to 0 and both arrow flags clearing show that the game thread has handled
    // the key; reading the piles any earlier could race with the move.
    Await("the key's play", () -> TheGame.LastKey == 0 && !(Boolean) Get(TheGame, "LeftPressed")
        && !(Boolean) Get(TheGame, "RightPressed"));
  }

  @Test
  public void AnyKeyStartsAGameAndNewGameEndsIt() {
    ToTitle();
    assertEquals("Menu", Get(TheGame, "SoftKeyTextRight"));
    // KEY_NUM9 shows that any key starts play, not only the 5 that ToPlay uses.
    Press(Canvas.KEY_NUM9);
    Await("play", () -> SGNGameShell.GameMode == SGNGameShell.GM_Play && "New Game".equals(Get(TheGame, "SoftKeyTextLeft")));
    SGNCardDeck Deck = Cards("Deck");
    assertEquals(49, Deck.GetCardsLeftInDeck());
    assertEquals(1, Cards("Pile").GetCardsLeftInDeck());

    // Without a banner the next game starts at once.
    Press(-6);
    Await("the next game", () -> Cards("Deck") != Deck && Cards("Deck").GetCardsLeftInDeck() == 49);
  }

  @Test
  public void ZeroDrawsFromTheDeck() {
    ToPlay();
    int Top = Cards("Deck").SeeLastCard();
    // Zero moves the deck's top card onto the play pile, so the deck goes from 49 to 48 and the
    // pile from 1 to 2.
    Play(Canvas.KEY_NUM0);
    assertEquals(48, Cards("Deck").GetCardsLeftInDeck());
    assertEquals(2, Cards("Pile").GetCardsLeftInDeck());
    assertEquals(Top, Cards("Pile").SeeLastCard());

    // With the deck emptied, zero changes nothing and the pile stays at 2 cards.
    SetCards("Deck");
    Play(Canvas.KEY_NUM0);
    assertEquals(2, Cards("Pile").GetCardsLeftInDeck());
  }

  @Test
  public void TruckKeysPlayMoveCardsForTheirMiles() {
    ToPlay();
    // The last card is on top, so keys 1, 2 and 3 play 25 to Red, 50 to Yellow and 75 to Blue in
    // that order.
    SetCards("Pile", Move_75, Move_50, Move_25);
    Play(Canvas.KEY_NUM1);
    Play(Canvas.KEY_NUM2);
    Play(Canvas.KEY_NUM3);
    assertEquals(25, Miles("Red"));
    assertEquals(50, Miles("Yellow"));
    assertEquals(75, Miles("Blue"));
    assertEquals(8 - 16 + 4, SGNGameShell.BobSystem.GetBobX(22));

    // A fix played on a truck with no hazard is refused: Red stays at 25 and Fix_Gas remains on
    // top of the pile.
    SetCards("Pile", Fix_Gas);
    Play(Canvas.KEY_NUM1);
    assertEquals(25, Miles("Red"));
    assertEquals(Fix_Gas, Cards("Pile").SeeLastCard());
  }

  @Test
  public void HazardBlocksUntilItsRepairOrATowTruck() {
    ToPlay();
    // Bonuses of 0 keep the rest area out of this test.
    Set(TheGame, "RedBonus", 0);
    Set(TheGame, "YellowBonus", 0);
    // At 100 miles each truck takes the top card of its stack as its current card, here a hazard.
    SetCards("RedTopPile", Hazard_Tire);
    SetCards("YellowTopPile", Hazard_Gas);
    SetCards("Pile", Move_100, Move_100);
    Play(Canvas.KEY_NUM1);
    Play(Canvas.KEY_NUM2);
    assertEquals(Hazard_Tire, Get(TheGame, "RedCurrentCard"));
    assertEquals(Hazard_Gas, Get(TheGame, "YellowCurrentCard"));

    // Under the tire hazard, neither the 25 nor the gas fix is played: Red stays at 100 and the
    // gas fix is still the pile's only card.
    SetCards("Pile", Move_25);
    Play(Canvas.KEY_NUM1);
    SetCards("Pile", Fix_Gas);
    Play(Canvas.KEY_NUM1);
    assertEquals(100, Miles("Red"));
    assertEquals(1, Cards("Pile").GetCardsLeftInDeck());

    // Fix_Tire is on top, so the first press repairs the truck and the second plays the 25, giving
    // 100 + 25 = 125.
    SetCards("Pile", Move_25, Fix_Tire);
    Play(Canvas.KEY_NUM1);
    Play(Canvas.KEY_NUM1);
    assertEquals(125, Miles("Red"));

    // A TowTruck clears Yellow's gas hazard in the same way, so the 25 after it counts.
    SetCards("Pile", Move_25, TowTruck);
    Play(Canvas.KEY_NUM2);
    Play(Canvas.KEY_NUM2);
    assertEquals(125, Miles("Yellow"));
  }

  @Test
  public void LimitAllowsFiftyMilesOrLessUntilSunshine() {
    ToPlay();
    Set(TheGame, "BlueBonus", 0);
    // Blue takes the limit hazard at its first 100 miles, which sets BlueLimited.
    SetCards("BlueTopPile", Hazard_Limit);
    SetCards("Pile", Move_100);
    Play(Canvas.KEY_NUM3);
    assertTrue((Boolean) Get(TheGame, "BlueLimited"));

    // Under the limit the 75 is refused, leaving 100, and the 50 is played, giving 150.
    SetCards("Pile", Move_75);
    Play(Canvas.KEY_NUM3);
    assertEquals(100, Miles("Blue"));
    SetCards("Pile", Move_50);
    Play(Canvas.KEY_NUM3);
    assertEquals(150, Miles("Blue"));

    // Fix_Limit lifts the limit, so the 75 that follows counts: 150 + 75 = 225.
    SetCards("Pile", Move_75, Fix_Limit);
    Play(Canvas.KEY_NUM3);
    Play(Canvas.KEY_NUM3);
    assertEquals(225, Miles("Blue"));
  }

  @Test
  public void EveryHundredMilesACardFallsFromTheStack() {
    ToPlay();
    Set(TheGame, "RedBonus", 0);
    // A 200 played from 0 passes two hundred-mile marks, so both stack cards fall onto the play
    // pile. Fix_Gas is on top and falls first, so Move_300 ends on top and the stack is left
    // empty.
    SetCards("RedTopPile", Move_300, Fix_Gas);
    SetCards("Pile", Move_200);
    Play(Canvas.KEY_NUM1);
    assertEquals(0, Cards("RedTopPile").GetCardsLeftInDeck());
    assertEquals(Move_300, Cards("Pile").TakeLastCard());
    assertEquals(Fix_Gas, Cards("Pile").TakeLastCard());
  }

  @Test
  public void RestAreaGivesA150CardAndRepairsOnlyWhenHitExactly() {
    ToPlay();
    // RedBonus 150 puts the rest area at 150. The limit falls as Red passes 100, and landing
    // exactly on 150 lifts it, puts a Move_150 on the pile and clears the bonus.
    Set(TheGame, "RedBonus", 150);
    SetCards("RedTopPile", Hazard_Limit);
    SetCards("Pile", Move_50, Move_100);
    Play(Canvas.KEY_NUM1);
    Play(Canvas.KEY_NUM1);
    assertEquals(150, Miles("Red"));
    assertEquals(false, Get(TheGame, "RedLimited"));
    assertEquals(Move_150, Cards("Pile").SeeLastCard());
    assertEquals(0, Get(TheGame, "RedBonus"));

    // With the rest area at 100, a 150 from 0 goes past it. The bonus is still cleared, but only
    // the stack's Fix_Gas falls and no Move_150 is given.
    Set(TheGame, "YellowBonus", 100);
    SetCards("YellowTopPile", Fix_Gas);
    SetCards("Pile", Move_150);
    Play(Canvas.KEY_NUM2);
    assertEquals(0, Get(TheGame, "YellowBonus"));
    assertEquals(Fix_Gas, Cards("Pile").SeeLastCard());
  }

  @Test
  public void LeftAndRightSwapTheTopCardWithTheFreeCell() {
    ToPlay();
    SetCards("Pile", Move_25, Move_50);
    // getKeyCode turns the LEFT game action into this device's key code, so the test does not
    // depend on a fixed number.
    Play(SGNGameShell.Canvas.getKeyCode(Canvas.LEFT));
    // Left moves the pile's top card, Move_50, into the free cell and leaves Move_25 on top.
    assertEquals(Move_50, Get(TheGame, "SaveCurrentCard"));
    assertEquals(Move_25, Cards("Pile").SeeLastCard());

    // Right swaps them back: the 50 returns to the pile and the 25 takes the cell, so the pile
    // still holds one card.
    Play(SGNGameShell.Canvas.getKeyCode(Canvas.RIGHT));
    assertEquals(Move_25, Get(TheGame, "SaveCurrentCard"));
    assertEquals(Move_50, Cards("Pile").SeeLastCard());
    assertEquals(1, Cards("Pile").GetCardsLeftInDeck());
  }

  /** Plays a truck to 1000 miles, or past them with a last move of 200, on a stack of fixes. */
  private static void DriveTo(int Key, String Truck, int LastMove) {
    // The three 300s pass nine hundred-mile marks, one for each gas fix, so no hazard stops the
    // truck. The last move then reaches 1000 with a 100, or 1100 with a 200.
    Set(TheGame, Truck + "Bonus", 0);
    SetCards(Truck + "TopPile", Fix_Gas, Fix_Gas, Fix_Gas, Fix_Gas, Fix_Gas, Fix_Gas, Fix_Gas, Fix_Gas, Fix_Gas);
    for (int Move : new int[] {Move_300, Move_300, Move_300, LastMove}) {
      SetCards("Pile", Move);
      Play(Key);
    }
  }

  @Test
  public void AtTheEndTheTruckKeyTakesItsStacksCard() {
    ToPlay();
    // 49 is the key code of KEY_NUM1, Red's key.
    DriveTo(49, "Red", Move_100);
    assertEquals(1000, Miles("Red"));
    int Card = Cards("RedTopPile").SeeLastCard();
    // Once Red reaches 1000, the test expects a 300 or a tow truck on top of the stack.
    assertTrue("300 miles or a tow truck: " + Card, Card == Move_300 || Card == TowTruck);

    // With the play pile empty, the truck key takes that card from the stack instead of playing
    // one.
    SetCards("Pile");
    Press(Canvas.KEY_NUM1);
    Await("the card", () -> Cards("Pile").GetCardsLeftInDeck() == 1);
    assertEquals(Card, Cards("Pile").SeeLastCard());
    assertEquals(0, Cards("RedTopPile").GetCardsLeftInDeck());

    // 50 is KEY_NUM2. At 1100, GetCardMoveValue of Yellow's stack top is at most 100, which
    // includes 0 for a card that is not a move.
    DriveTo(50, "Yellow", Move_200);
    assertEquals(1100, Miles("Yellow"));
    assertTrue(SGNCardDeck.GetCardMoveValue(Cards("YellowTopPile").SeeLastCard()) <= 100);
  }

  @Test
  public void AllThreeAtTheEndWinAndContinueToTheBanner() throws Exception {
    ToPlay();
    DriveTo(49, "Red", Move_100);
    // 50 and 51 are the key codes of KEY_NUM2 and KEY_NUM3.
    DriveTo(50, "Yellow", Move_100);
    DriveTo(51, "Blue", Move_100);
    Await("You Won", () -> (Boolean) Get(TheGame, "GameOver"));
    assertEquals("Continue", Get(TheGame, "SoftKeyTextRight"));
    assertTrue(SGNGameShell.BobSystem.GetBobEnabled(25));

    // The normal answer is restored before Continue so that the banner can appear after the win.
    AdError(false);
    Press(-7);
    Await("the banner", Host::OnBanner);
  }

  private static boolean MenuUp() {
    return (Boolean) Get(TheGame, "MenuUp");
  }

  /** Opens the menu with a key, and waits until it takes its keys. */
  private static void OpenMenu(int Key) throws InterruptedException {
    Press(Key);
    // Also waiting for LastKey 0 makes sure the opening key has been handled before the next
    // press.
    Await("the menu", () -> MenuUp() && "Cancel".equals(Get(TheGame, "SoftKeyTextRight")) && TheGame.LastKey == 0);
    Thread.sleep(300);
  }

  private static void CloseMenu(int Key) {
    Press(Key);
    Await("the menu closed", () -> !MenuUp());
    // Closing the menu must also put the right soft key's label back to Menu.
    assertEquals("Menu", Get(TheGame, "SoftKeyTextRight"));
  }

  @Test
  public void PoundOrRightSoftKeyOpensAndZeroPoundOrRightSoftKeyCloses() throws Exception {
    ToPlay();
    // 35 is KEY_POUND, 48 is KEY_NUM0 and -7 is the right soft key; each way of opening is paired
    // with a different way of closing.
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
    Press(Canvas.KEY_NUM1);
    Await("the instructions", () -> "Instructions".equals(Title()));
    // The instructions are a separate screen, so the test puts the canvas back itself before going
    // on.
    Display.getDisplay(Midlet).setCurrent(TheGame.Canvas);
    Await("the game", () -> Current() == TheGame.Canvas);

    // The menu is still open after the instructions, so 2 exits the game.
    Press(Canvas.KEY_NUM2);
    Await("the end", () -> !GameThread.isAlive());
    assertTrue(Midlet.Exiting);
  }

  @Test
  public void ResetWinningsAndResetSetUpAskFirst() throws Exception {
    ToPlay();
    OpenMenu(35);
    Press(Canvas.KEY_NUM7);
    Await("Reset Winnings", () -> "Reset Winnings".equals(Title()));
    // After Yes or No the canvas returns with the menu still open, so 7 and then 6 work without
    // reopening it.
    Choose("Yes");
    Await("the game", () -> Current() == TheGame.Canvas);
    Press(Canvas.KEY_NUM7);
    Await("Reset Winnings", () -> "Reset Winnings".equals(Title()));
    Choose("No");
    Await("the game", () -> Current() == TheGame.Canvas);

    Press(Canvas.KEY_NUM6);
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
    Press(Canvas.KEY_NUM6);
    Await("Reset Set Up", () -> "Reset Set Up".equals(Title()));
    Choose("Yes");
    // Choose runs the command on this thread, so Yes has already set Exiting by the time Choose
    // returns.
    assertTrue(Midlet.Exiting);
    // On a phone the VM ends here; in this one the game's thread still waits in the menu.
    Press(Canvas.KEY_NUM0);
    EndGame();

    // The record store is kept, but the test expects the soft-key set-up to run again because Yes
    // reset it.
    RestartGame();
    Await("the set-up", () -> (Boolean) Get(TheGame, "SettingSoftkeys"));
    assertSame(TheGame.Canvas, Current());
    SetSoftKeys();
    Await("the title screen", Host::OnTitle);
  }
}
