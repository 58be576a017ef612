/*
 * Checks SGNCardDeck without the emulator: each card value's miles and hazard flag, that Shuffle
 * only reorders the cards, and the -1 an empty deck gives.
 */
package Meltato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SGNCardDeckTest {

  @Test
  public void MoveValuesAndHazards() {
    // Cards 0 to 6 are moves of 25 to 300 miles, and every other card moves 0.
    int[] Miles = {25, 50, 75, 100, 150, 200, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    for (int Card = 0; Card < 16; Card++) {
      assertEquals("card " + Card, Miles[Card], SGNCardDeck.GetCardMoveValue(Card));
      // Only cards 8 to 11 count as hazards.
      assertEquals("card " + Card, Card >= 8 && Card <= 11, SGNCardDeck.IsHazardCard(Card));
    }
  }

  @Test
  public void ShuffleKeepsTheSameCards() {
    SGNCardDeck Deck = new SGNCardDeck();
    int[] Cards = new int[50];
    for (int i = 0; i < Cards.length; i++) {
      Cards[i] = i % 16;
      Deck.AddCard(Cards[i]);
    }
    Deck.Shuffle();
    int[] Taken = new int[Cards.length];
    // Taking from the end 50 times must empty the deck; sorting both arrays then compares their
    // contents regardless of order.
    for (int i = 0; i < Taken.length; i++) Taken[i] = Deck.TakeLastCard();
    assertEquals(0, Deck.GetCardsLeftInDeck());
    Arrays.sort(Taken);
    Arrays.sort(Cards);
    assertArrayEquals(Cards, Taken);
  }

  @Test
  public void EmptyDeckGivesNoCard() {
    SGNCardDeck Deck = new SGNCardDeck();
    Deck.AddCard(SGNCardDeck.Fix_Gas);
    assertEquals(SGNCardDeck.Fix_Gas, Deck.TakeLastCard());
    assertEquals(0, Deck.GetCardsLeftInDeck());
    assertEquals(-1, Deck.SeeLastCard());
    assertEquals(-1, Deck.TakeLastCard());

    Deck.AddCard(SGNCardDeck.TowTruck);
    assertEquals(SGNCardDeck.TowTruck, Deck.TakeCard());
    // TakeCard also gives -1 once the deck is empty.
    assertEquals(-1, Deck.TakeCard());
  }
}
