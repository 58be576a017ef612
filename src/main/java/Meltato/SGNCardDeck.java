package Meltato;

import java.util.Random;

/**
 * Card deck containing the logic for the card (Move) deck.
 * <p>
 * 
 * Card values:<br>
 * <br>
 * 	Move 25<br>
 * 	Move 50<br>
 * 	Move 75<br>
 * 	Move 100<br>
 * 	Move 150<br>
 * 	Move 200<br>
 * 	Move 300<br>
 * 
 * 
 * 	Tow Truck<br>
 * 	Hazards (Tire, Gas, Sleep, Limit)<br>
 * 	Fixes (Tire, Gas, Sleep, Limit)
 * 
 * 
 */
class SGNCardDeck 
{
	/**
	 * Random Number generator
	 */
	private static Random random = new Random();

	/**
	 * Move 25
	 */
	public static final int Move_25    = 0;
	
	/**
	 * Move 50
	 */
	public static final int Move_50    = 1;
	
	/**
	 * Move 75
	 */
	public static final int Move_75    = 2;
	
	/**
	 * Move 100
	 */
	public static final int Move_100   = 3;
	
	/**
	 * Move 150
	 */
	public static final int Move_150   = 4;
	
	/**
	 * Move 200
	 */
	public static final int Move_200   = 5;
	
	/**
	 * Move 300
	 */
	public static final int Move_300   = 6;
	
	/**
	 * Tow truck
	 */
	public static final int TowTruck    = 7;
	
	/**
	 * Flat Tire
	 */
	public static final int Hazard_Tire = 8;
	
	/**
	 * Vehicle out of gas
	 */
	public static final int Hazard_Gas = 9;
	
	/**
	 * Sleep hazard
	 */
	public static final int Hazard_Sleep = 10;
	
	/**
	 * Limit hazard
	 */
	public static final int Hazard_Limit = 11;
	
	/**
	 * Fix Flat Tire
	 */
	public static final int Fix_Tire = 12;
	
	/**
	 * Fix Vehicle out of gas
	 */
	public static final int Fix_Gas = 13;
	
	/**
	 * Fix sleep hazard
	 */
	public static final int Fix_Sleep = 14;
	
	/**
	 * Fix limit hazard
	 */
	public static final int Fix_Limit = 15;
	
	// Actual Deck information 
	private int CurrentCard = 0;					// Next card to take
	/**
	 * Fixed capacity of 60. AddCard does not check, so a 61st card throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int Deck[] = new int[60];	// The card deck
	private int NumberOfCards = 0;					// Number of cards in the deck
	
	

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	SGNCardDeck() 
	{
		// The Random is static, so every new deck reseeds the one generator all decks share.
		random.setSeed(System.currentTimeMillis());	
		Reset();
	}
	
	
	// ========================================================================
	// Static Functions
	// ========================================================================

	/**
	 * Convert card number into real game value
	 * 
	 * @param Which Card number
	 */
	public static int GetCardMoveValue(
			int Which) 
	{
		int ret = 0;
		
		switch (Which){
			case Move_25 :
				ret = 25;
				break;
			case Move_50 :
				ret = 50;
				break;
			case Move_75 :
				ret = 75;
				break;
			case Move_100 :
				ret = 100;
				break;
			case Move_150 :
				ret = 150;
				break;
			case Move_200 :
				ret = 200;
				break;	
			case Move_300 :
				ret = 300;
				break;
			// Non-move cards have no distance and give 0.
			default :
				// do nothing				
		}
		return ret;
	}

	/**
	 * Check whether a card is a hazard card
	 * 
	 * @param Which Card number
	 */
	public static boolean IsHazardCard(
			int Which) 
	{
		if (Which == Hazard_Gas) 
		{
			return true; 
		}
		if (Which == Hazard_Limit)
		{
			return true; 
		}
		if (Which == Hazard_Sleep)
		{
			return true; 
		}
		if (Which == Hazard_Tire)
		{
			return true; 
		}
		return false;
	}

	
	// ========================================================================
	// Member Functions
	// ========================================================================

	
	
	/**
	 * Reset card Deck (Erases all cards)
	 */
	public void Reset() 
	{
		CurrentCard = 0;
		NumberOfCards = 0;
	}

	/**
	 * Shuffle Deck once
	 */
	public void ShuffleOnce() 
	{
		int SwapCard = 0;

		// Swap random pairs
		for (int i = 0; i < NumberOfCards; i++) 
		{
			// Find another card
			do 
			{
				// Redraws until the index differs from i so every card moves. The card-count test
				// stops this looping forever on a one-card deck.
				SwapCard = Random(NumberOfCards);
			} while (SwapCard == i && NumberOfCards > 1);

			// Swap cards round
			int TempCard = Deck[SwapCard];
			Deck[SwapCard] = Deck[i];
			Deck[i] = TempCard;
		}

		// Back to front of pack
		CurrentCard = 0;

	}

	/**
	 * Shuffle Deck
	 */
	public void Shuffle() 
	{
		int Times = 2 + Random(3);
		// Times is 2 to 4, and the inclusive bound gives 3 to 5 passes.
		for (int i = 0; i <= Times; i++) 
		{
			ShuffleOnce();
		}
		CurrentCard = 0;
	}

	/**
	 * Random number generator
	 */
	private int Random(
			int scale )
	{
		int randomInt = random.nextInt();
		long randomIntAsLong = randomInt;	       
		randomIntAsLong = randomIntAsLong & 0x00000000FFFFFFFFL;
		// Treats the int as unsigned and keeps the top 32 bits of value times scale, giving 0 to
		// scale-1 with no negatives. For example, 0x80000000 with scale 3 gives 1, and scale 0
		// always gives 0.
		int result = (int) ((randomIntAsLong * scale) >> 32);
		return result;
	}
	
	/**
	 * Get Amount of cards left in Deck
	 */
	public int GetCardsLeftInDeck() 
	{
		return (NumberOfCards - CurrentCard);
	}

	/**
	 * Take (Pull from Deck) a card 
	 */
	public int TakeCard() 
	{
		if (CurrentCard >= NumberOfCards) 
		{
			return -1;
		}
		// Draws from the front. TakeLastCard removes from the back, and -1 means nothing left.
		return Deck[CurrentCard++];
	}

	/**
	 * Add Given Card to Deck
	 * @param Card card to be added
	 */
	public void AddCard(
			int Card) 
	{
		Deck[NumberOfCards++] = Card;
	}

	/**
	 * See Top card in Deck 
	 */
	public int SeeLastCard() 
	{
		if (NumberOfCards == 0) 
		{
			return -1;
		}
		return Deck[NumberOfCards - 1];
	}

	/**
	 * Take the top card from deck
	 */
	public int TakeLastCard() 
	{
		if (NumberOfCards == 0) 
		{
			return -1;
		}
		NumberOfCards--;
		return Deck[NumberOfCards];
	}

}
