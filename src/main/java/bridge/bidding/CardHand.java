package bridge.bidding;

import app.Deck;
import app.GameUtils;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Wraps two parallel byte arrays of cards: one containing the card, the
 * other the suit of that card.
 * 
 * For ease of manipulation, this class assumes that the collections of cards
 * will be for a single player, so that suit counts can be determined.
 * <p>
 * It can also construct all of the hands of a deal.
 * </p>
 */
public final class CardHand {
	
	/** [0]=card, and [1]=suit */
	private byte[][] cardRanks;

	/** number of cards held in each suit */
	private int[] cardRankCount = new int[4];
	
	/**
	 * Table of [group][0]=suit, [group][1]=first index of group,
	 * [group][2]=last index of group
	 */
	private byte[][] groups = null;
	
	/**
	 * Construct the cards held by a player in the deal record.
	 */
	public CardHand( DealRecord dr, byte seat )
	{
		this( buildRankTable( dr.hands, seat ) );
		
	}

	/**
	 * Construct a hand containing the specified seat's cards from the codec.
	 */
	public CardHand( BidCodec bidCodec, byte seat ) {
		this( bidCodec.handFor( seat) );
		
	}
	
	/**
	 * Construct a hand or related segment of cards based on the matrix.
	 * @param cs may be for one player, or part of the cards
	 */
	CardHand( byte[][] cs )
	{
		cardRanks = cs;
		countSuits();
		
	}

	public final byte[][] getCardRanks()
	{
		// Returns the internal table itself. Changing it updates neither the suit counts nor the
		// cached groups, since both are taken from it only once.
		return cardRanks;
		
	}

	/**
	 * Count the cards in the range whose suit is on the same side as the owner
	 * @return the number of matching cards in the range
	 */
	public static int countMatches(
		byte[][] cs, byte owner, int start, int span )
	{
		if ( !isValidCards( cs ) ) { return 0; }
		if ( span <= 0 ) { return 0; }
		
		// start must not be negative, since only the upper end is bounded. A range running past
		// the end counts only the cards present.
		if ( start >= cs[ 0 ].length ) { return 0; }
		
		int ct = 0;
		
		// count cards matching the subset
		for ( int dx = start;
				dx < start + span && dx < cs[ 1 ].length; ++dx )
		{
			if ( BidCodec.sameSide( cs[ 1 ][ dx ], owner ) ) { ++ct; }
		}
		
		return ct;
	}

	/**
	 * @return the number of cards held by the specified seat
	 */
	public final int countSuit( byte owner ) {
		
		if ( !BidCodec.isValidSeat( owner ) ) { return 0; }
		
		// Adds the counts of the two suits that share the owner's parity. Owner 1 or 3 gives suits
		// 1 and 3; owner 0 or 2 gives suits 0 and 2.
		return cardRankCount[ owner % 2 ] + cardRankCount[ owner % 2 + 2 ];
		
	}

	public final int countMatchesIn( byte owner, int start, int span )
	{
		return countMatches( cardRanks, owner, start, span );
	}

	/**
	 * Deal all four hands from the specified deal. 
	 * @return all 4 hands from a bridge deal
	 */
	public static CardHand[] dealHands( BidCodec bidCodec )
	{
		CardHand[] hh = new CardHand[ 4 ];
		
		for ( byte owner = 0; owner <= 3; ++owner ) {
			// The seat number also serves as the slot in the result.
			hh[ owner ] = new CardHand( bidCodec, owner );
			
		}
		
		return hh;
	}

	/**
	 * Add an amount at the rank of each card in the run of same-suit cards
	 * that holds the target card.
	 * @param qualifies is the table indexed by rank that receives the amount
	 * @param minHonnors is the amount added for each card of the run
	 */
	public final void addToRun(
		byte targetCard, byte[] qualifies, int minHonnors )
	{
		int ix = indexOfRank( targetCard );
		
		if ( ix == -1 ) { return; }
		
		int run = getRunLength( ix );
		int start;
		
		// move back to the first card of the run
		if ( !isIndexValid( ix ) ) {
			start = -1;
			
		} else {
			byte owner = getSuitAt( ix );
			int back = 0;
			
			for ( int x = ix - 1; x >= 0 && getSuitAt( x ) == owner; --x ) {
				++back;
			}
			
			// For a run at indexes 4 to 6 with the target at 5, the walk goes back one step, so
			// start is 4 and the amount is added at the ranks found at 4, 5 and 6.
			start = ix - back;
		}
		
		for ( int run2 = run; run2 > 0; --run2 ) {
			
			// Each rank value is used as an index into qualifies, so qualifies must be long enough
			// for every rank held.
			qualifies[ getRankAt( start ) ] += minHonnors;
			
			++start;
			
		}	
	}

	/**
	 * @param owner
	 * @return the rank of the last card of the specified suit, or -1
	 */
	public final byte getLastRank( byte owner )
	{
		if ( !BidCodec.isValidSeat( owner ) ) { return -1; }
		
		int i = lastIndexOfSuit( owner );
		
		if ( i >= 0 ) { return getRankAt( i ); }
		
		return -1;
		
	}

	/**
	 * @return the index of the last card of the specified suit in this
	 * collection, or -1
	 */
	public final int lastIndexOfSuit( byte owner )
	{
		for ( int ix = cardRanks[ 1 ].length - 1; ix >= 0; --ix ) {
			
			if ( cardRanks[ 1 ][ ix ] == owner ) { return ix; }
			
		}
		
		return -1;
	}

	/**
	 * @return the rank at the specified index or -1, when the index provided
	 * is outside the acceptable range
	 */
	public final byte getRankAt( int index )
	{
		if ( !GameUtils.isValidIndex( cardRanks[ 0 ], index ) ) { return -1; }

		return cardRanks[ 0 ][ index ];
	}

	/**
	 * Search to the left from the start index, inclusive, for the nearest card
	 * of the specified suit.
	 * @return the rank of that card or -1
	 */
	public static byte lastRankOfSuitFrom(
		byte[][] cs,byte owner,
			int start, boolean qualifies )
	{
		if ( !isValidCards( cs ) ) { return -1; }
		if ( !GameUtils.isValidIndex( cs[ 0 ], start ) ) { return -1; }
		if ( !BidCodec.isValidSeat( owner ) ) { return -1; }

		byte rank = -1;
		
		// The search includes start and moves left; the first card of the owner's suit found wins.
		for ( int ix = start; ix >= 0; --ix ) {
			
			if ( cs[ 1 ][ ix ] == owner ) {
				
				rank = cs[ 0 ][ ix ];
				break;
			}
		}
		
		return rank;
	}

	/**
	 * @return the index of the specified card or -1, if not found
	 */
	public final int indexOfRank( byte rank ) {
		
		return indexOfRankIn( cardRanks, rank );
		
	}

	public static int indexOfRankIn( byte[][] cs, byte rank ) {
		
		if ( !isValidCards( cs ) ) { return -1; }
		
		if ( !Deck.isValidCard( rank ) ) { return -1; }
		
		for ( int ix = 0; ix < cs[ 0 ].length; ++ix ) {
			
			if ( cs[ 0 ][ ix ] == rank ) { return ix; }
			
		}
		
		return -1;
	}

	/**
	 * Locate the specified card and follow the run of same-suit cards that
	 * holds it to its end.
	 * @param forward is true if the run is followed toward the end of the
	 * list, otherwise toward the start
	 * @return the rank at the end of the run, or -1 if the card is not held
	 */
	public final byte nearestRank(
		byte rank, boolean forward, int from)
	{
		if ( !isValidCards( cardRanks ) ) { return -1; }

		int start = -1;
		byte owner = -1;
		byte dest = -1;
		
		// The forward scan skips to the card, then keeps advancing while the suit matches, so
		// start ends on the last card of the run at or after it. The backward scan ends on the
		// first card of the run at or before it. For suits 2,1,1,1,0 with the card at index 2,
		// forward gives start 3 and backward gives start 1.
		if ( forward ) {
			
			for ( int ix = 0; ix < cardRanks[ 0 ].length
					&& ( start == -1 || cardRanks[ 1 ][ ix ] == owner ); ++ix )
			{
				if ( start == -1 && cardRanks[ 0 ][ ix ] != rank ) {
					continue;
					
				} else if ( cardRanks[ 0 ][ ix ] == rank ) {
					owner = cardRanks[ 1 ][ ix ];
				}
	
				start = ix;
				
			}
			
		} else {
			
			for ( int ix = cardRanks[ 0 ].length - 1; ix >= 0
					&& ( start == -1
					|| cardRanks[ 1 ][ ix ] == owner ); --ix ) {
				
				if ( start == -1 && cardRanks[ 0 ][ ix ] != rank ) {
					continue;
					
				} else if ( cardRanks[ 0 ][ ix ] == rank ) {
					owner = cardRanks[ 1 ][ ix ];
				}
				
				start = ix;
				
			}	
		}
		
		if ( start == -1 ) {
			return -1;
			
		}

		if ( forward ) {
	
			// The span test admits only ix equal to start, so dest is the rank at start.
			for ( int ix = start; ix >= 0
					&& cardRanks[ 1 ][ ix ] == owner && start - ix <= 0;
					--ix )
			{
				dest = cardRanks[ 0 ][ ix ];
				
			}

		} else {
			
			for ( int ix = start; ix < cardRanks[ 0 ].length
					&& cardRanks[ 1 ][ ix ] == owner && ix - start <= 0;
					++ix )
			{
				dest = cardRanks[ 0 ][ ix ];
				
			}
		}
		
		return dest;
	}

	/**
	 * @param owner defines the suit of the card to locate
	 * @param card are the cards that the result should be placed before
	 * @return the nearest card of the specified suit at a position before
	 * all cards provided
	 */
	public final byte rankBelowAny( byte owner, byte... card )
	{
		int high = -1;
		
		// locate the smallest index of the cards
		for ( int dx = 0; dx < card.length; ++dx ) {
			
			int ix = indexOfRank( card[ dx ] );
			
			if ( high == -1 ) {
				high = ix;
				
			} else if ( high > ix ) {
				
				high = ix;
			}
		}
		
		// locate the next card of the specified suit before that point
		for ( int ix = high - 1; ix >= 0; --ix ) {
			
			if ( getSuitAt( ix ) == owner ) { return getRankAt( ix ); }
			
		}
		
		return -1;
		
	}

	/**
	 * Locate the neighbour of the specified card
	 * @return the neighbor of the specified card of a different sense
	 */
	public final byte getNeighborRank( byte card )
	{
		int ix = indexOfRank( card );
		
		int origx = ix;
		
		if ( ix >= 0 ) {
			
			byte owner = getSuitAt( ix );
			
			int x = indexOfSuit( BidCodec.leftOf( owner ) );
			int x2 = indexOfSuit( BidCodec.rightOf( owner ) );
			
			if ( x >= 0 && x < origx ) { origx = x; }
			
			if ( x2 >= 0 && x2 < origx ) { origx = x2; }
			
			// pick the nearest card of the opposing sense to the left
			for ( int x3 = origx - 1; x3 >= 0; --x3 ) {
				if ( getSuitAt( x3 ) == BidCodec.partnerOf( owner ) ) {
					
					return nearestRank( getRankAt( x3 ) , false, 0 );
				}
			}
		}
		
		return -1;
		
	}

	/**
	 * Determine the length of the sequence of cards around a card, which
	 * are all of the same owner.
	 * @param index is the current index of the card being located
	 * @return the number of cards around the current index whose suit
	 * matches the card found at the index
	 */
	public final int runLength( int index )
	{
		if ( !isIndexValid( index ) ) { return 0; }
		
		int ix;
		int span = 1;
		
		// count to the left first
		for ( ix = index - 1; ix >= 0 && getSuitAt( ix ) == getSuitAt( index );
			--ix )
		{
			++span;
			
		}
		
		// count to the right next
		for ( ix = index + 1;
			ix <= cardRanks[ 0 ].length && getSuitAt( ix ) == getSuitAt( index );
			++ix )
		{
			++span;
			
		}
		
		return span;
		
	}

	/**
	 * Total the number of cards before the end index of the specified suit
	 * in this hand.
	 * @param end is the size to use in elements to check
	 */
	public final int countSuitBefore(
		byte owner, int end )
	{
		int qualified = 0;
		
		for ( int ix = 0; ix < size2() && ix < end; ++ix ) {
			
			if ( getSuitAt( ix ) == owner ) { ++qualified; }
			
		}
		
		return qualified;
		
	}

	/**
	 * @param exposed holds up to two cards placed first in hands 1 and 3
	 * @return the divisions for all four hands in a complete deal
	 */
	public static CardHand[] buildHands(
		ArrayList alSplits, byte[] sparse, int[] mult, LinkedList ll, byte[] exposed )
	{
		int diff = 0;
		int end0 = 0, end2 = 0;
		int start1 = 0;
		int start3 = 0;
		
		// Hands 0 and 2 are filled from the first two splits in list order; end0 and end2 count
		// their cards.
		DealRecord dr = new DealRecord();
		
		// copy the first split into hand 0
		for ( int i1 = 0; i1 < ( ( ArrayList ) alSplits.get( 0 ) ).size(); ++i1 ) {
			
			for ( int i2 = 0; i2 < ( ( LinkedList ) ( ( ArrayList ) alSplits.get( 0 ) ).get( i1 ) ).size();
				++i2 )
			{
				dr.hands[ 0 ][ end0++ ]
					= ( Byte ) ( ( LinkedList ) ( ( ArrayList ) alSplits.get( 0 ) ).get( i1 ) ).get( i2 );
				
			}
		}
		
		// copy the second split into hand 2
		for ( int i1 = 0; i1 < ( ( ArrayList ) alSplits.get( 1 ) ).size(); ++i1 ) {
			
			for ( int i2 = 0; i2 < ( ( LinkedList ) ( ( ArrayList ) alSplits.get( 1 ) ).get( i1 ) ).size();
				++i2 )
			{
				dr.hands[ 2 ][ end2++ ]
					= ( Byte ) ( ( LinkedList ) ( ( ArrayList ) alSplits.get( 1 ) ).get( i1 ) ).get( i2 );
			}
		}
		
		// if hand 0 is shorter than hand 2, the hands are rotated at the end
		if ( end0 < end2 ) { diff = 1; }

		// an odd leftover card goes to hand 0
		if ( ll.size() % 2 == 1 ) {
			// The length comparison above is made before this card is added, so only the split
			// lengths decide the rotation.
			dr.hands[ 0 ][ end0++ ] = ( Byte ) ll.getLast();

		}

		// deal with the exposed cards
		if ( Deck.isValidCard( exposed[ 0 ] ) && Deck.isValidCard( exposed[ 1 ] ) ) {
			// When both exposed cards are valid, the first goes to hand 1 and the second to hand
			// 3. When only the first is valid, it goes to hand 3. A valid second card on its own
			// is not placed.
			dr.hands[ 1 ][ start1++ ] = exposed[ 0 ];
			dr.hands[ 3 ][ start3++ ] = exposed[ 1 ];

		} else if ( Deck.isValidCard( exposed[ 0 ] ) ) {
			dr.hands[ 3 ][ start3++ ] = exposed[ 0 ];
		}

		// fill hands 1 and 3 with the wanted number of cards of each suit
		for ( int i1 = 0; i1 < mult.length; ++i1 ) {

			if ( mult[ i1 ] == 0 ) { continue; }

			// hand 1 is filled first, then hand 3
			if ( start1 < end0 ) {
				// Hands 1 and 3 are each capped at end0 cards. Once both are full, further cards
				// are not placed.
				dr.hands[ 1 ][ start1++ ] = sparse[ i1 ];

			} else if ( start3 < end0 ) {
				dr.hands[ 3 ][ start3++ ] = sparse[ i1 ];
			}

			// add the remaining cards of the suit
			for ( int i2 = 0; i2 < mult[ i1 ] - 1; ++i2 ) {

				// take the first rank, in the order of the rank letters, that
				// is not dealt yet
				for ( int ix = 1; ix <= Deck.chrFaces.length(); ++ix ) {
					// ix runs from 1 to the letter count, and ix % 13 wraps the last step to 0.
					// With 13 letters the order is letters 1 to 12, then letter 0.
					byte addCard = Deck.cardOf( ( byte ) i1,
						( Deck.chrFaces.substring( ix % 13, ix % 13 + 1 ) ) );
					
					// Reaching the suit's sparse card ends the search, so extra cards come only
					// from letters ahead of it in that order. If none of those are free, fewer
					// than mult cards of the suit are added.
					if ( sparse[ i1 ] == addCard ) { break; }
					
					int ix2 = GameUtils.indexOfRowContaining( dr.hands, addCard );
					
					if ( ix2 != -1 ) {
						continue; // card is already dealt
					}

					if ( start1 < end0 ) {
						dr.hands[ 1 ][ start1++ ] = addCard;

					} else if ( start3 < end0 ) {
						dr.hands[ 3 ][ start3++ ] = addCard;
					}

					// At most one card is placed per pass of the enclosing loop.
					break;
				}
			}
		}
		
		if ( diff != 0 ) {

			// rotate hands - not transpose
			dr.rotateHands( 2, false );
		}	

		// build a hand for each seat
		CardHand[] hands = new CardHand[ 4 ];
		
		for ( int i1 = 0; i1 < 4; ++i1 ) {
			// Each seat's hand is picked out of the whole deal by BidCodec.ownerOf on every card,
			// not by the row the card was written to above. A card placed in hand 1 or 3 therefore
			// lands in whichever seat ownerOf names.
			hands[ i1 ] = new CardHand( dr, ( byte ) i1 );
			
		}
		
		return hands;
	}

	/**
	 * @param cs are the cards to look up
	 * @return the largest index of any of the cards or -1
	 */
	public final int maxIndexOf( byte[] cs )
	{
		if ( cs == null ) { return -1; }
		
		int max = -1;
		
		for ( int ix = 0; ix < cs.length; ++ix ) {
			
			int newMax = indexOfRank( cs[ ix ] );
			
			if ( max == -1 ) {
				max = newMax;
				
			} else if ( newMax > max ) {
				
				max = newMax;
			}
		}
		
		return max;
	}

	/**
	 * @param index
	 * @return the suit at the start of the group following the card at index
	 */
	public final byte getSuitOfIndex( int index )
	{
		int ix = nextGroupStart( index );
		
		return getSuitAt( ix );
		
	}

	public static byte getValueAt( byte[][] cs, int openDwarfPositions, int row )
	{
		int ix = findNextGroupStart( cs, openDwarfPositions );
		
		if ( ix == -1 ) { return -1; }
		
		// Row 0 gives the rank and row 1 the suit of the first card of the next group.
		return cs[ row ][ ix ];
	}

	/**
	 * @param startIndex
	 * @return the next index in the field containing the first card of the
	 * group neighboring the card at the specified index
	 */
	public final int nextGroupStart( int startIndex )
	{
		return findNextGroupStart( cardRanks, startIndex );
	}

	public static int findNextGroupStart( byte[][] cs, int startIndex )
	{
		if ( cs == null ) { return -1; }
		if ( cs.length != 2 ) { return -1; }
		
		if ( startIndex < 0 || startIndex >= cs[ 1 ].length ) { return -1; }
		
		byte owner = cs[ 1 ][ startIndex ];
		
		for ( int ix = startIndex + 1; ix < cs[ 1 ].length; ++ix ) {
			
			// The first index whose suit differs from the start card's is the next group's start.
			// The result is -1 when the start card's group runs to the end.
			if ( cs[ 1 ][ ix ] != owner ) { return ix; }
			
		}
		
		return -1;
	}

	/**
	 * Work to the right until finding the next group that is a different sense
	 * than the specified index.
	 * @param index is the index of a card to use to lookup the neighbouring
	 * group of opposing owner
	 */
	public final int nextDifferentGroup( int index )
	{
		byte[][] cs = cardRanks;
		
		if ( cs == null || cs.length != 2 ) { return -1; }
		if ( index < 0 || index >= cs[ 1 ].length ) { return -1; }
		
		// Later cards are tested against the side of this card's group, so a change of suit within
		// the same side does not end the search.
		byte owner = BidCodec.partnershipOf( cs[ 1 ][ index ] );
	
		for ( int ix = index + 1; ix < cs[ 1 ].length; ++ix ) {
	
			if ( !BidCodec.sameSide( cs[ 1 ][ ix ], owner ) ) {
				
				return ix;
			}
		}
		
		return -1;
		
	}

	/**
	 * @param card defines the card whose group is used
	 * @return the rank at the end of the previous group
	 */
	public final byte getPreviousGroupRank( byte card )
	{
		int i = indexOfRank( card );
		
		return getRankAt( previousGroupStart( i ) );
	}

	/**
	 * Determine the relative distance between the reference seat and the
	 * declaring owner, which is in the range 0-3
	 * @param refOwner is the owner of the cards to check for a distance
	 * @param declOwner is the declaring owner for the bid of suit
	 * @param blankIfDecl is true if any cards of the declaring sense should be
	 * marked as 0, regardless of the value of the distance
	 * @param honorGroup is true if any cards of the other sense should use the
	 * value of 1
	 * @return if honorGroup is false, then the distance between 0-3, to the
	 * declaring seat, otherwise 1 for the other sense
	 */
	private static byte relativeDistance( byte refOwner,
			byte declOwner, boolean blankIfDecl, boolean honorGroup ) {
		
		if ( BidCodec.sameSide( declOwner, refOwner ) ) {
			if ( blankIfDecl ) { return ( byte ) 0; }
			
		} else {
			if ( !honorGroup ) {
				
				// Adding 4 keeps the left operand non-negative, because Java's % keeps the sign of
				// the dividend. For example, ref 1 and decl 3 give (1 - 3 + 4) % 4 = 2.
				return ( byte ) ( ( refOwner - declOwner + 4 ) % 4 );
				
			}
			
			return ( byte ) 1;
		}
		
		// Reached only for the declarer's side when blankIfDecl is false, and gives the same
		// modular distance as above.
		return ( byte ) ( ( refOwner - declOwner + 4 ) % 4 );
	}

	/**
	 * @return the suit of the specified card, or -1
	 */
	public final byte getSuitOfRank( byte card )
	{
		int ix = indexOfRank( card );
		
		if ( ix == -1 ) { return ( byte ) -1; }
		
		return getSuitAt( ix );
	}

	/**
	 * @return the suit at the specified location in the range
	 */
	public final byte getSuitAt( int index )
	{
		if ( cardRanks == null ) { return -1; }
		
		if ( !GameUtils.isValidIndex( cardRanks[ 1 ], index ) ) { return -1; }

		return cardRanks[ 1 ][ index ];
	}

	/**
	 * @return the suits of all cards as a string of digits
	 */
	public final String toSuitString() {
		
		StringBuilder sb = new StringBuilder();
		
		for ( int dx = 0; dx < cardRanks[ 1 ].length; ++dx ) {

			// Each suit is appended as its number, which is one digit for suits 0 to 3.
			sb.append( getSuitAt( dx ) );
		}
		
		return sb.toString();
		
	}

	/**
	 * @return digits for the suits of all cards
	 * @param refOwner is the suit the distances are relative to
	 * @param reverse is true to show the distance to refOwner instead of the
	 * suit
	 * @param maskCardsOwner is true if cards not of refOwner are shown as '*'
	 */
	public final String toDistanceString(
		byte refOwner, boolean reverse, boolean maskCardsOwner )
	{
		StringBuilder sb = new StringBuilder();
		
		for ( int ix = 0; ix < cardRanks[ 1 ].length; ++ix ) {

			if ( maskCardsOwner ) {
				if ( getSuitAt( ix ) == refOwner ) {
					
					// Distances run from each card's suit to refOwner, so a card of refOwner
					// itself shows 0 when reverse is true.
					sb.append( reverse ? relativeDistance( getSuitAt( ix ), refOwner, false, false )
							: getSuitAt( ix ) );
					
				} else {
					
					sb.append( "*" );
				}
			
			} else {
				
				sb.append( reverse ? relativeDistance(
					getSuitAt( ix ), refOwner, false, false )
						: getSuitAt( ix ) );
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Return a substring of the distances to the reference seat
	 * @param off is the index of the first entry to return
	 * @param span is the end index, exclusive
	 * @return the substring, or an empty string if the range is invalid
	 */
	public final String toSubstring(
		byte refOwner, boolean reverse, boolean maskCardsOwner, int off, int span )
	{
		String val = toDistanceString( refOwner, true, false );
	
		if ( val == null ) { return val; }
		
		try {
			// substring takes an exclusive end index. StringIndexOutOfBoundsException is thrown
			// when off is negative, off exceeds span, or span exceeds the length; it is caught as
			// its superclass and gives "".
			val = val.substring( off, span );
			
		} catch ( IndexOutOfBoundsException ex ) {
			val = "";
		}
	
		return val;
	}

	/**
	 * Return the distances of all cards to the declaring owner, where hidden
	 * cards are shown as question marks.
	 * @param declOwner is the suit the distances are relative to
	 * @param maskCardsOwner is used to decide which cards are hidden
	 */
	public final String toMaskedString(
		byte declOwner, boolean honorGroup, byte maskCardsOwner )
	{
		StringBuilder sb = new StringBuilder();
		
		for ( int ix = 0; ix < cardRanks[ 1 ].length; ++ix ) {

			// Cards of declOwner are always shown; other cards show '?' only where
			// BidCodec.isHidden says so.
			if ( getSuitAt( ix ) == declOwner ) {
				sb.append(
					relativeDistance( getSuitAt( ix ), declOwner, false, false ) );
			
			} else if ( BidCodec.isHidden(
				declOwner, getSuitAt( ix ), maskCardsOwner ) )
			{
				sb.append( "?" );
				
			} else {
				
				sb.append(
					relativeDistance( getSuitAt( ix ), declOwner, false, false ) );
			}
		}
		
		return sb.toString();
	}

	/**
	 * Map a rank to the index of the suit group the card is a member of
	 * @return index of group of cards of the same suit, starting at 0 and
	 * increasing to the far right with each suit change
	 */
	public final int groupIndexOf( byte rank )
	{
		return groupIndexAt( indexOfRank( rank ) );
		
	}

	/**
	 * @param index
	 * @return the index of the sub-group of the card at the specified index
	 */
	public final int groupIndexAt( int index )
	{
		if ( index == -1 ) { return -1; }

		String s2 = toSuitString().substring( 0, index + 1 );
		
		// The prefix up to the card, with repeated suit digits collapsed, has one character per
		// group, so its length minus one is the group number. For suits "0011200" and index 4, the
		// prefix is "00112", which collapses to "012", giving 2. This relies on each suit printing
		// as a single digit.
		return GameUtils.collapseRepeats( s2 ).length() - 1;
	}

	/**
	 * @return the number of runs of same-suit cards
	 */
	public final int countGroups()
	{
		// last starts at -1, so the first card always opens a group. An empty or null table gives
		// 0.
		byte last = ( byte ) -1;
		int count = 0;
		
		for ( int ix = 0; ix < size2(); ++ix ) {
			
			if ( getSuitAt( ix ) != last ) {
				last = getSuitAt( ix );
				++count;
			}
		}
		
		return count;
	}

	/**
	 * @return the number of separate runs of the specified suit
	 */
	public final int countRunsOf( byte owner )
	{
		int count = 0;
		boolean isRun = false;
		
		// Counts each entry into the suit, so suits 0,1,0,0 with owner 0 give 2 runs.
		for ( int ix = 0; ix < size2(); ++ix ) {
			
			if ( getSuitAt( ix ) == owner && !isRun ) {
				++count;
				isRun = true;
				
			} else if ( getSuitAt( ix ) != owner && isRun ) {
				isRun = false;
			}
		}
		
		return count;
	}

	/**
	 * Fetch the suit of the cards in the specified group index.
	 */
	public final byte getGroupSuit( int index )
	{
		// Groups are built once, on first use. cardRanks is not replaced after construction, so
		// the cache stays in step unless the table returned by getCardRanks is changed.
		if ( groups == null ) { buildGroups(); }
		
		if ( groups == null || index < 0 || index >= groups.length ) { return -1; }
		
		return groups[ index ][ 0 ];
	}

	/**
	 * @param index of the first card of the range
	 * @param span number of cards to the right of the index in which all should
	 * be of the same suit to return that suit
	 * @return the suit of cards belonging to the range that are all the same
	 * suit type, or -1, if not found
	 */
	public final byte getCommonSuit( int index, int span )
	{
		if ( isInvalid() ) { return -1; }
		
		if (
			index < 0 || index >= this.size2() ) { return -1; }
		
		if ( span <= 0 ) { return -1; }
		
		byte owner = ( byte ) -1;
		
		for ( int ix = index; ix < index + span; ++ix ) {
			
			// Indexes past the end are skipped, so a span running off the end compares only the
			// cards present. Suits 3,3 with index 0 and span 5 give 3.
			if ( ix >= this.size2() ) { continue; }
			
			if ( owner == -1 ) {
				
				owner = getSuitAt( ix );
				
			} else if ( owner != getSuitAt( ix ) ) {
				
				owner = ( byte ) -1;
				break;
			}
		}
		
		return owner;
	}

	/**
	 * @param owner is the card to look up
	 * @return the length of the run of same-suit cards holding the card
	 */
	public final int getRunLengthOf( byte owner )
	{
		return getRunLength( indexOfRank( owner ) );
	}

	/**
	 * @param index of a card
	 * @return the number of cards to the right and left that match the suit
	 * of the provided card, including it
	 */
	public final int getRunLength( int index )
	{
		if ( !GameUtils.isInRange( index, 0, size2() - 1 ) ) { return 0; }
		
		byte owner = getSuitAt( index );
		
		int run = 1;
		
		// LHS
		for ( int ix = index - 1; ix >= 0; --ix ) {
			
			if ( getSuitAt( ix ) != owner ) {
				
				break;
				
			}
			
			++run;
			
		}
		
		// RHS
		for ( int ix = index + 1; ix < size2(); ++ix ) {
			
			if ( getSuitAt( ix ) != owner ) {
				break;
			}
			
			++run;
			
		}
		
		return run;
	}

	/**
	 * @param group the group index to return the run of
	 * @return the number of cards in the group specified
	 */
	public final int getRunLengthOfGroup( int group )
	{
		byte lastSuit = getTopSuit();
		int groupIndex = 0;
		int cardIndex = -1;
		
		// cardIndex stays -1 when group is out of range, which makes the result 0.
		if ( group >= 0 && group < countGroups() ) {
		
			// stop at the index where the specified group starts
			for ( cardIndex = 0; cardIndex < size2() && groupIndex != group; ++cardIndex ) {
				
				if ( lastSuit != getSuitAt( cardIndex ) ) {
					lastSuit = getSuitAt( cardIndex );
					
					++groupIndex;
					
					if ( groupIndex == group ) { break; }
				}
			}
		}
		
		if ( cardIndex < 0 ) { return 0; }
		
		int run = getRunLength( cardIndex );

		return run;
		
	}

	/**
	 * @param owner specifies the suit
	 * @return the count of cards of the specified suit, which appear as a run
	 * from the start of the range.
	 */
	public final int runLengthOfSuit( byte owner )
	{
		return runLengthFrom( owner, 0 );
	}

	/**
	 * @return [0]=cards, [1]=suits of the owner's cards in sorted order, or
	 * null when the input contained no cards owned by the player.
	 */
	private static byte[][] buildRankTable( byte[][] cs, byte owner )
	{
		int end = 0;
		
		byte[][] cards = new byte[ 2 ][ 13 ];
		byte[] sortedCards = new byte[ 13 ];
		
		GameUtils.fillByteMatrix( cards, ( byte ) -1 );
		GameUtils.fillBytes( sortedCards, ( byte ) -1 );
		
		// Stops once 13 cards are collected, because the result holds at most 13. Rows after that
		// point are not scanned.
		for ( byte suit = 0; suit < 4 && end < 13; ++suit ) {

			for ( byte dx = 0; dx < 13; ++dx ) {

				// include card matching the owner
				if ( Deck.isValidCard( cs[ suit ][ dx ] )
						&& BidCodec.suitIndexOf( cs[ suit ][ dx ] ) == owner ) {

					cards[ 0 ][ end ] = cs[ suit ][ dx ];
					// The row index of the input table is stored as the card's suit, so row order
					// decides the suit row of the result.
					cards[ 1 ][ end++ ] = suit;

				}

			}
		}
		
		// A seat with no cards gives null. The constructor accepts it, and isValidCards then
		// reports the hand invalid with all suit counts zero.
		if ( end == 0 ) { return null; }
		
		// All 13 slots are copied, including the -1 fillers, so the sort also sees the fillers.
		// Each real card's sorted position must still fall below end.
		System.arraycopy( cards[ 0 ], 0, sortedCards, 0, cards[ 0 ].length );
		
		BidCodec.sortHand( sortedCards, false );
		
		byte[][] ranks = new byte[ 2 ][ end ];
		
		for ( byte dx = 0; dx < end; ++dx ) {
			
			byte pos = ( byte ) GameUtils.indexOfByte( sortedCards, cards[ 0 ][ dx ] );
			
			// Prints the three tables for diagnosis when a card's sorted position lies outside the
			// first end slots.
			if ( pos < 0 || pos >= end ) {
				
				Deck.printLabeled( sortedCards, "sortedCards=", true );
				Deck.printLabeled( cards[ 0 ], "cards[0]=", true );
				GameUtils.printBytes( cards[ 1 ], cards[ 1 ].length,
					"cards[1]=", true );
			}
			
			ranks[ 0 ][ pos ] = cards[ 0 ][ dx ];
			ranks[ 1 ][ pos ] = cards[ 1 ][ dx ];
		}
		
		return ranks;
		
	}

	/**
	 * @return the number of cards of the specified suit in a run starting at
	 * the start index, or 0 if the card there is of another suit
	 */
	public final int runLengthFrom( byte owner, int start )
	{
		if ( !isValidCards( cardRanks ) ) { return 0; }
		
		if ( !BidCodec.isValidSeat( owner ) ) { return 0; }
		
		if ( start < 0 || start >= cardRanks[ 1 ].length ) { return 0; }
		
		if ( cardRanks[ 1 ][ start ] != owner ) { return 0; }
		
		int run = 1;
		
		for ( int ix = start + 1;
				ix < cardRanks[ 1 ].length && cardRanks[ 1 ][ ix ] == owner; ++ix )
		{
			++run;
		}
		
		return run;
	}
	
	/**
	 * Count the cards from the top down that are on the owner's side
	 * @param owner specifies the suit
	 * @return the count of cards on the same side as the owner, which
	 * appear as a run from the start of the range.
	 */
	public final int runLengthOfGroupSuit( byte owner )
	{
		return countSideRun( cardRanks, owner, 0 );
	}

	public final int sideRunLengthFrom( byte owner, int start )
	{
		return countSideRun( cardRanks, owner, start );
	}

	/**
	 * @return the number of cards on the same side as the owner in a run
	 * starting at the start index, or 0 if the card there is on the other side
	 */
	private static int countSideRun( byte[][] cs, byte owner, int start )
	{
		if ( !isValidCards( cs ) ) { return 0; }
		
		if ( !BidCodec.isValidSeat( owner ) ) { return 0; }
		
		if ( start < 0 || start >= cs[ 1 ].length ) { return 0; }
		
		if ( !BidCodec.sameSide( cs[ 1 ][ start ], owner ) ) { return 0; }
		
		// Later cards are compared with the group of the first card's suit, so the run follows the
		// side, not the exact suit.
		byte group = BidCodec.partnershipOf( cs[ 1 ][ start ] );
		int run = 1;
		
		for ( int ix = start + 1;
				ix < cs[ 1 ].length && BidCodec.sameSide( cs[ 1 ][ ix ], group ); ++ix )
		{
			++run;
		}
		
		return run;
	}

	/**
	 * @return the index of the first card of the specified suit, or -1
	 */
	public final int indexOfSuit( byte owner )
	{
		if ( isValidCards( cardRanks ) ) {
			
			for ( int ix = 0; ix < cardRanks[ 1 ].length; ++ix ) {
				
				if ( cardRanks[ 1 ][ ix ] == owner ) { return ix; }
			}
		}
		
		return -1;
	}

	/**
	 * @return the index of the first card on the same side as the owner, or -1
	 */
	public final int indexOfSameSide( byte owner )
	{
		if ( isValidCards( cardRanks ) ) {
			
			for ( int ix = 0; ix < cardRanks[ 1 ].length; ++ix ) {
				
				if ( BidCodec.sameSide( cardRanks[ 1 ][ ix ], owner ) ) { return ix; }
			}
		}
		
		return -1;
	}

	/**
	 * @return the rank of the first card of the specified suit, or -1
	 */
	public final byte getFirstRank( byte owner )
	{
		if ( !BidCodec.isValidSeat( owner ) ) { return -1; }
		
		int i = indexOfSuit( owner );
		
		if ( i >= 0 ) { return getRankAt( i ); }
		
		return -1;
	}

	/**
	 * @return the suit of the first card in the range
	 */
	public final byte getTopSuit()
	{
		// Reads index 0 directly, so the table must be non-null and hold at least one card.
		return cardRanks[ 1 ][ 0 ];
	
	}

	/**
	 * Indicate if all of the suits at the specified indexes match the owner
	 * @see CardHand#anySuitAt(byte, int...)
	 */
	public final boolean allSuitsAt( byte owner, int... index )
	{
		if ( index == null ) { return false; }
		
		for ( int ix = 0; ix < index.length; ++ix ) {
			
			if ( getSuitAt( index[ ix ] ) != owner ) { return false; }
			
		}
		
		return true;
	}

	/**
	 * Qualify if the rank is sandwiched between two items.
	 * @param rank
	 * @param lhsOwner
	 * @param rhsOwner must be defined for true to be returned
	 * @param onePos is true if the neighbouring groups are checked instead of
	 * the neighbouring cards
	 * @return true if the card resides between the specified suits
	 */
	public final boolean isBetween(
		byte rank, byte lhsOwner, byte rhsOwner, boolean onePos )
	{
		int index = indexOfRank( rank );
		
		if ( index == -1 ) { return false; }

		if ( index == 0 ) { return false; }
		
		if ( index == size2() - 1 ) { return false; }
	
		if ( !onePos ) {
	
			if ( getSuitAt( index - 1 ) != lhsOwner ) { return false; }
			if ( getSuitAt( index + 1 ) != rhsOwner ) { return false; }
			
		} else {
	
			int lhsIndex = previousGroupStart( index );
			
			if ( getSuitAt( lhsIndex ) != lhsOwner ) { return false; }
			
			if ( getSuitOfIndex( index ) != rhsOwner ) { return false; }
		}
		
		return true;
	}

	/**
	 * @param index of a group
	 * @param rank is the card to look for
	 * @return true if the specified group holds the card
	 */
	public final boolean containsRankIn(
		int index, byte rank )
	{
		if ( !Deck.isValidCard( rank ) ) { return false; }
		
		if ( groups == null ) { buildGroups(); }
		
		// check that the set contains the matching card
		if ( groups != null && index >= 0 && index < groups.length ) {
			
			// Both the first and last indexes of the group are inclusive.
			for ( int ix = groups[ index ][ 1 ];
					ix <= groups[ index ][ 2 ]; ++ix )
			{
				if ( getRankAt( ix ) == rank ) { return true; }
				
			}
			
		} else {
			
			return false;
		}
		
		return false;
	}

	/**
	 * @return true if the cards do not form a valid table
	 */
	public final boolean isInvalid()
	{
		if ( !isValidCards( cardRanks ) ) { return true; }
		
		return false;
	}

	/**
	 * @param first
	 * @param second
	 * @return true if the two cards are within the same group
	 */
	public final boolean sameGroupBetween(
		byte first, byte second, boolean twoOuterRanks )
	{
		int ix1 = indexOfRank( first );
		int ix2 = indexOfRank( second );
		
		if ( !GameUtils.isValidIndex( cardRanks[ 1 ], ix1 ) ) { return false; }
		
		if ( !GameUtils.isValidIndex( cardRanks[ 1 ], ix2 ) ) { return false; }
		
		if ( ix1 == ix2 ) {

			return true;
		}
		
		// count from index1 to index2
		if ( ix1 < ix2 ) {
			
			// Cards from the lower index up to, but not including, the higher one are compared
			// with the suit at the higher index. Any other suit between them gives false.
			for ( int ix = ix1; ix < ix2; ++ix ) {
				
				if ( getSuitAt( ix ) != getSuitAt( ix2 ) ) {
					
					return false;
				}
			}
			
		// count from index2 to index1
		} else {
			
			for ( int ix = ix2; ix < ix1; ++ix ) {
				
				if ( getSuitAt( ix ) != getSuitAt( ix1 ) ) {
					
					return false;
				}
			}	
		}

		return true;
	}

	/**
	 * @return true if the suit at any of the specified indexes is the owner
	 */
	public final boolean anySuitAt( byte owner, int... index )
	{
		if ( index == null ) { return false; }
		
		for ( int ix = 0; ix < index.length; ++ix ) {
			
			if ( getSuitAt( index[ ix ] ) == owner ) {
				
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Determine if the suits of the first n cards in the list are all in the
	 * ranks set.
	 * @param n specifies the max n cards to be checked
	 * @param ranks are the suits to check for in the range
	 * @return true if all n cards are of one of the specified suits
	 */
	public final boolean allRanksIn( int n, byte... ranks )
	{
		for ( int ix = 0;
				ix < cardRanks[ 1 ].length && ix < n; ++ix )
		{
			if ( GameUtils.indexOfByte( ranks, getSuitAt( ix ) ) == -1 ) { return false; }
			
		}
		
		return true;
	}

	/**
	 * @param declOwner is the suit that distance values are relative to
	 * @param pattern is the string to compare against the suit orientation
	 * based on the distance
	 * @return true if the contents of the string match the relative distances
	 * of the specified declOwner at the left-most side of the range
	 */
	public final boolean matchesPattern( byte declOwner, String pattern )
	{
		if ( pattern == null ) { return false; }
		if ( pattern.equals( "" ) ) { return false; }
		
		if ( pattern.length() > size2() ) { return false; }
		
		for ( int ix = 0; ix < pattern.length(); ++ix ) {
			
			// With both flags set, each card on the declarer's side must match '0' and each other
			// card must match '1'. So "0011" asks for two declarer-side cards followed by two from
			// the other side.
			if ( ( pattern.charAt( ix ) - '0' ) != relativeDistance(
				cardRanks[ 1 ][ ix ], declOwner, true, true ) )
			{
				return false;
			}
		}
		
		return true;
	}

	public final boolean isValid()
	{
		return isValidCards( cardRanks );
	
	}

	/**
	 * @return true if the specified card set consists of two non-empty rows
	 * of equal length
	 */
	public static boolean isValidCards( byte[][] cs )
	{
		if ( cs == null ) { return false; }
		
		if ( cs.length != 2 ) { return false; }
		
		if ( cs[ 0 ] == null || cs[ 1 ] == null ) { return false; }
		
		// Empty rows count as invalid, so methods guarded by this check return their empty result
		// for a seat with no cards.
		if ( ( cs[ 0 ].length == 0 ) || ( cs[ 1 ].length == 0 ) ) {
			return false;
		}
		
		if ( cs[ 0 ].length != cs[ 1 ].length ) { return false; }
		
		return true;
		
	}

	/**
	 * @param index is the item to check
	 * @return true if the specified index is in the card 0 array
	 */
	private boolean isIndexValid( int index ) {
		
		return GameUtils.isValidIndex( cardRanks[ 0 ], index );
		
	}

	/**
	 * @param owner is the suit to look for
	 * @param maxIndex specifies how far from the left end of the set to check
	 * @return true if the suit appears before the max index
	 */
	public final boolean containsSuitBefore(
		byte owner, int maxIndex )
	{
		for ( int ix = 0; ix < cardRanks[ 1 ].length
				&& ix < maxIndex; ++ix )
		{
			if ( getSuitAt( ix ) == owner ) { return true; }
			
		}
		
		return false;
	}

	/**
	 * @return the size in cards of the range
	 */
	public final int size2()
	{
		if ( cardRanks == null ) { return 0; }
		
		return cardRanks[ 0 ].length;
	}

	/**
	 * @return the number of cards in the specified suit
	 */
	public final int getSuitCount( byte suit ) {
		
		// The same check as for a seat guards the index into the four suit counts.
		if ( !BidCodec.isValidSeat( suit ) ) { return 0; }
		
		return cardRankCount[ suit ];
		
	}

	/**
	 * Count the number of times each suit appears in the cards
	 */
	private void countSuits() {
		
		GameUtils.fillInts( cardRankCount, 0 );
		
		if ( !isValidCards( cardRanks ) ) { return; }
		
		for ( int i = 0; i < cardRanks[ 1 ].length; ++i ) {
			
			// Suit values index the four counts directly, so every suit entry must be 0 to 3.
			++cardRankCount[ cardRanks[ 1 ][ i ] ];
			
		}
	}

	/**
	 * Build the table of groups of same-suit cards in the hand
	 */
	private void buildGroups() {
		
		if ( !isValidCards( cardRanks ) ) { return; }
		
		// One group per character of the collapsed suit string, so this count matches countGroups.
		groups = new byte[ GameUtils.collapseRepeats(
			toSuitString() ).length() ][ 3 ];
		
		byte groupx = ( byte ) -1;
		byte lastSuit = ( byte ) -1;
		
		for ( int ix = 0; ix < size2(); ++ix ) {
			
			if ( lastSuit != getSuitAt( ix ) ) {
				
				// next group
				++groupx;
				
				lastSuit = getSuitAt( ix );
				
				groups[ groupx ][ 0 ] = getSuitAt( ix );
				// Indexes are held as bytes, which covers hands of up to 127 cards.
				groups[ groupx ][ 1 ] = ( byte ) ix; 
			}
			
			groups[ groupx ][ 2 ] = ( byte ) ix; 
		}
	}

	/**
	 * @return the index of the previous set, counting left, end of a run of
	 * cards having a common suit; for -1 the index of the last card
	 */
	public final int previousGroupStart( int startIndex )
	{
		if ( !isValidCards( cardRanks ) ) { return -1; }
		
		if ( startIndex == -1 ) {
			// -1 stands for the last card, so getPreviousGroupRank for a card not held gives the
			// rank of the last card.
			return cardRanks[ 1 ].length - 1;
		}
		
		if ( startIndex < 0 || startIndex >= cardRanks[ 1 ].length )
		{
			return -1;
		}

		byte owner = cardRanks[ 1 ][ startIndex ];
		byte index = -1;
		
		for ( int ix = startIndex - 1; ix >= 0; --ix ) {
			
			if ( cardRanks[ 1 ][ ix ] != owner ) {
				// The result is the last index of the preceding group, not its start. Suits
				// 0,0,1,1,1 with start 3 give 1.
				index = ( byte ) ix;
				
				break;
			}
		}
		
		return index;
		
	}
	
	/**
	 * Format the cards to a debug readable string
	 */
	@Override
	public final String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		if ( !isValidCards( cardRanks ) ) { return ""; }
		
		sb.append( "cardRank[0]=[" );
		
		for ( int ix = 0; ix < cardRanks[ 0 ].length; ++ix ) {
			if ( ix > 0 ) { sb.append( "," ); }
			
			sb.append( Deck.cardName( cardRanks[ 0 ][ ix ] ) );
		}
		
		sb.append( "]\n" );
		sb.append( "cardRank[1]=[" );
		
		for ( int ix = 0; ix < cardRanks[ 1 ].length; ++ix ) {
			if ( ix > 0 ) { sb.append( "," ); }
			
			sb.append( cardRanks[ 1 ][ ix ] );
		}
		
		sb.append( "]\n" );
		
		sb.append( "cardRankCount=[" );
		
		for ( int ix = 0; ix < cardRankCount.length; ++ix ) {
			if ( ix > 0 ) { sb.append( "," ); }
			
			sb.append( cardRankCount[ ix ] );
		}
		
		sb.append( "]\n" );
		
		return sb.toString();
	}
}
