package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Each chooser maps the auction at position b to a call byte, returning -1 when none of its rules
 * fire.
 */
public class BidChooser  extends BidEvaluator{

  // Calls are coded as bytes: 99 = pass, 97 = double. Returns -1 when no rule applies.
  private byte chooseResponse(byte b) {
    byte hand = table.handOf(b);
    byte prevSuit = BidCodec.suitOf(table.previousCall(b-2));
    byte currCall = table.currentCall(b);
    byte currSuit = BidCodec.suitOf(currCall);
    
    // && binds tighter than ||, so this reads as (score at b listed and that call at level 2) or
    // (score at b-2 listed, both calls since are passes, and that earlier call at level 2).
    if (
      GameUtils.containsInt(getScore(b), new int[] {206, 225, 2207}) 
      && BidCodec.bidLevel(table.currentCall(b)) == 2
      ||
      GameUtils.containsInt(getScore(b-2), new int[] {206, 225, 2207})
      && table.matchesBids(b, new byte[] {99, 99}) 
      && BidCodec.bidLevel(table.previousCall(b-2)) == 2
      ) {
      byte suit;
      // The b test runs first, so when both positions qualify the suit comes from b.
      if (GameUtils.containsInt(getScore(b), new int[] {206, 225, 2207})) {
        suit = table.suitAt(b);
      } else {
        suit = table.suitAt(b-2);
      }
     
      if (biddingLevel >= 14 && table.shapeOf(hand).matches("4-4-4-1|5-4-4-0|5-4-3-1") && table.suitLength(hand, suit) <= 1) {
        return 97;
      }
      if (biddingLevel >= 14 && table.shapeOf(hand).equals("4-4-3-2") && table.countIn(hand, new byte[] {table.nthSuit(hand, 3)}) >= 4 
        && table.suitLength(hand, suit) <= 2 && table.countIn(hand, new byte[] {suit}) <= 1) 
      {
        return 97;
      }
      if (table.isStrong(hand, true) 
          && table.hasSuitCards(hand, suit, true)) 
      {
        // These are exact values, not ranges. 16 and 18 give 24, 21 and 22 give 34, and 19, 20 and
        // 23 or more give a double. 17 gets none of these.
        if (GameUtils.containsInt(biddingLevel, new int[] {16, 18})) {
          return 24;
        } else if (GameUtils.containsInt(biddingLevel, new int[] {21, 22})) {
          return 34;
        } else if (biddingLevel >= 19) {
          return 97;
        }
      }
      if (table.isStrong(hand, true) 
          && table.hasSuitCards(hand, suit, false) 
          && biddingLevel >= 20) 
      {
        return 97;
      }
      // Running tricks are rounded up, so 6.5 counts as 7 and qualifies.
      if (biddingLevel >= 19 && (int)Math.ceil(table.runningTricks(hand)) >= 7 && table.suitLength(hand, suit) <= 2) {
          setNote("Strong hand (19+ HCP), forcing, at least 7 running tricks.");
          return levelBid(0, suit);
      }
      if (secondCode != suit) {
        if (biddingLevel >= 16 
            && table.holdsAtLeast(hand, secondCode, new int[] {6, 6})) 
        {
          return levelBid(1, secondCode);
        }
        if (table.shapeOf(hand).equals("5-4-2-2") 
            && table.suitLength(hand, suit) == 2 
            && table.hasSuitCards(hand, suit, true)) 
        {
          if (GameUtils.containsInt(biddingLevel, new int[] {16, 18})) {
            return 24;
          } else if (GameUtils.containsInt(biddingLevel, new int[] {21, 22})) {
            return 34;
          } else if (biddingLevel >= 19) {
            return 97;
          }
        }
        if (biddingLevel >= 19 && table.suitLength(hand, secondCode) == 5) {
          return 97;
        }
        
        
        if (biddingLevel >= 10 && table.fitsShape4(hand, secondCode, 5, 5, 6, 4)){
          return levelBid(0, secondCode);
        }
      }
      // Once the branch at 16 matches it always ends here or earlier, so the check at 286 never
      // runs for it.
      return 99;
    } else if (getScore(b-1) == 517) {
      if (!table.hasOpponentBid(b)) {
        byte call;
        // This repeats the b-2 score test from 16 to decide which earlier call is the doubled one.
        // Otherwise it is the call four positions back.
        if (GameUtils.containsInt(getScore(b - 2), new int[]{206, 225, 2207})) {
          call = table.previousCall(b - 2);
            } else {
          call = table.previousCall(b - 4);
        }
        byte doubles = BidCodec.suitOf(call);
        // HCP bands are 0-7, 8-11 and 12+. The 8-11 band can fall through to 158 because the 12+
        // block does not apply to it.
        if (biddingLevel <= 7) {
          byte bid;
              // Short-circuit means bid is only assigned when the length test passes. The level
              // test then accepts only a cheapest bid that lands at level 2.
              if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4 
              && BidCodec.bidLevel(bid = levelBid(0, secondCode)) == 2) 
          {
                return bid;
              } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4 
              && BidCodec.bidLevel(bid = levelBid(0, thirdCode)) == 2) 
          {
            return bid;
          } 
          setNote("Lebensohl, 0-7 HCP, ask partner to bid 3C and make correction.");
          return 24;
        } else if (biddingLevel <= 11) {
          byte bid;
          if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4 
          && BidCodec.bidLevel(bid = levelBid(0, secondCode)) == 2) {
            return bid;
          } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4 
          && BidCodec.bidLevel(bid = levelBid(0, thirdCode)) == 2) {
            return bid;
          } 
          if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4 
          && BidCodec.bidLevel(bid = levelBid(0, secondCode)) == 3) {
            return bid;
          } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4 
          && BidCodec.bidLevel(bid = levelBid(0, thirdCode)) == 3) {
            return bid;
          } 
          // With four or more cards in the doubled suit and no four-card suit to show, the
          // response is a pass.
          if (table.holdsAtLeast(hand, doubles, new int[] {4})) {
            return 99;
          }
          
        } 
        if (biddingLevel >= 12) {
          byte bid;
          if (secondCode != doubles && table.suitLength(hand, secondCode) >= 4 
          && BidCodec.bidLevel(bid = levelBid(1, secondCode)) == 3) {
            return bid;
          } 
          if (thirdCode != doubles && table.suitLength(hand, thirdCode) >= 4 
          && BidCodec.bidLevel(bid = levelBid(1, thirdCode)) == 3) {
            return bid;
          } 

          if (table.isStrong(hand, false) 
          && table.hasSuitCards(hand, doubles, true)) 
          {
            return 34;
          }
          if (table.fitsShape5(hand, doubles, 5, 4, 6, 3, 7)) {
            return 99;
          }
          
          if (table.hasSuitCards(hand, doubles, true)) {
            return 34;
          }
        }
        // This last resort never bids the doubled suit. When secondCode is that suit, thirdCode is
        // used instead.
        if (secondCode != doubles) {
            return levelBid(0, secondCode);
        } else {      
            return levelBid(0, thirdCode);
        }
      } else {
        // Only a level-3 call in currSuit is answered here. Anything else falls through to 286.
        if (currCall == BidCodec.makeBid(3, currSuit)) {
          if (BidCodec.isMajor(currSuit)) {
            byte suit = table.bestSuit(hand);
            if (table.suitLength(hand, suit) >= 4 
                && (biddingLevel >= 5 || 
                    table.losingTricks(hand) <= 8)) 
            {
              return levelBid(0, suit);
            }
          } else {
            if (currSuit == 2 && table.suitLength(hand, (byte) 3) >= 4 
                && (biddingLevel >= 5 
                || table.losingTricks(hand) <= 8)) 
            {
              return levelBid(0, (byte) 3);
            }
          }
        }
      }
    } else if (getScore(b-1) == 513) {
      byte suit = table.suitAt(b - 1);
      if (table.suitLength(hand, suit) >= 3 && BidCodec.isSuitCall(suit)) {
        // Every return in this block is guarded by canBid, so an illegal call falls through to the
        // next rule rather than being returned.
        if (isBlackwoodReady(hand, suit)
            && table.canBid((byte) 44, b)
            ) {
          setNote("Blackwood (04123).");
          return 44;
        }
        byte bid;
        if (hasKeycardSuit(hand, suit) 
            && table.canBid(bid = BidCodec.makeBid(4, suit), b))
        {
          return bid;
        } 
        if ((biddingLevel >= 10 
            || hasSlamInterest(hand, suit))
            && table.canBid(bid = BidCodec.makeBid(3, suit), b))
        {
          return bid;
        }
        
      }
      // This also runs when the condition at 185 failed, since suit is read again here.
      byte bid;
      if (table.hasOpponentBid(b) 
          && table.suitLength(hand, suit) >= 3 
          && biddingLevel >= 6
          && table.canBid(bid = BidCodec.makeBid(3, suit), b)) 
      {
        return bid;
      }
    } else if (getScore(b-1) == 515) {
      if (!BidCodec.isDoubleCall(currCall)) {
        if (biddingLevel >= 5 
            && secondCode != prevSuit 
            && BidCodec.isSuitCall(secondCode) 
            && table.fitsShape4(hand, secondCode, 5, 4, 6, 0)) 
        {
          return levelBid(0, secondCode);
        } 
        return chooseLevelBid(b);
      } else {
          // The same cheapest secondCode bid serves every branch below. The caps are level 3 for
          // the 5-4 shape test and level 4 for the 6-4 test.
          byte bid = levelBid(0, secondCode);
          if (currSuit == prevSuit) {
            if (biddingLevel >= 5 && secondCode != prevSuit) {
              if (table.fitsShape4(hand, secondCode, 5, 4, 6, 0) && BidCodec.bidLevel(bid) <= 3) {
                return bid;
              }
              if (table.fitsShape4(hand, secondCode, 6, 4, 7, 3) && BidCodec.bidLevel(bid) <= 4) {
                return bid;
              }
            }
          } else if (!BidCodec.isCompetitive(currCall)) {
            if (biddingLevel >= 5) {
              if (secondCode != prevSuit && secondCode != currSuit) {
                if (table.fitsShape4(hand, secondCode, 5, 4, 6, 0) && BidCodec.bidLevel(bid) <= 3) {
                  return bid;
                }
                if (table.fitsShape4(hand, secondCode, 6, 4, 7, 3) && BidCodec.bidLevel(bid) <= 4) {
                  return bid;
                }
                
              }
            }
          }
          byte fallback;
          // If chooseLevelBid gives a call that cannot be made, the result is a pass.
          if (table.canBid(fallback = chooseLevelBid(b), b)) {
            return fallback;
          } 
          return 99;
      } 
    } else if (getScore(b-1) == 849) {
      if (table.currentCall(b) == 99 
          || table.currentCall(b) == 97) 
      {
        setNote("Lebensohl 3C relay, artificial.");
        return 30;
      } 
    } else if (getScore(b-1) == 850) {
      if (table.currentCall(b) == 99 
          || table.currentCall(b) == 97) 
        {
        if (lengthOf(BidCodec.firstSuitOf(hand), secondCode) <= 4 
            && lengthOf(BidCodec.secondSuitOf(hand), secondCode) <= 4) 
        {
          // A secondCode of 0 produces a pass instead of a level-3 bid. The same applies to
          // thirdCode at 273.
          if (secondCode == 0) {
            return 99;
          }
          return BidCodec.makeBid(3, secondCode);
        }
        if (thirdCode == 0) {
          return 99;
        } else {
          return BidCodec.makeBid(3, thirdCode);
        }
      } 
    } else if (getScore(b-1) == 565 && !table.hasOpponentBid(b)){
      byte suit = BidCodec.suitOf(table.previousCall(b-1));
      if (table.holdsAtLeast(hand, suit, new int[]{4}) 
          && table.losingTricks(hand) <= 6) 
      { return levelBid(0, suit); }
    } 
    
    // This check is reached only when nothing above returned. It looks three calls back.
    if (getScore(b-3) == 517) {
      LinkedList doubles = commonSuits(BidCodec.firstSuitOf(hand));
      // Levels 21 and 22 are excluded here.
      if ((GameUtils.containsInt(biddingLevel, 19, 20) || biddingLevel >= 23) && table.isStrong(hand, true)
          && table.fitsList(hand, doubles, false)
          ) {
        // 24 is preferred. 34 is tried only if 24 cannot be made, and if neither is legal the
        // method returns -1.
        if (table.canBid((byte) 24, b)) {
          return 24;
        } else if (table.canBid((byte) 34, b)) {
          return 34;
        }
      }
    }
    return -1;
  }

  // Returns -1 when no rule applies.
  private byte chooseMichaelsOrBlackwood(byte b) {
    byte hand = table.handOf(b);
   
    // The same precedence applies here: (type 3 and listed score at b) or (type 3, listed score at
    // b-2, then two passes).
    if (table.bidType(b) == 3 
        && GameUtils.containsInt(getScore(b), 206, 225, 2209, 2210)
        || table.bidType(b-2) == 3
        && GameUtils.containsInt(getScore(b-2), 206, 225, 2209, 2210)
        && table.currentCall(b) == 99
        && table.previousCall(b-1) == 99) 
    {
      byte suit = BidCodec.suitOf(table.lastSuitCall(b));
      if (table.hcp(hand) >= 13 
          && table.shapeOf(hand).matches("4-4-4-1|5-4-3-1|5-4-4-0")
          && table.nthSuit(hand, 4) == suit) 
      {
        return 97;
      }
      if (table.hcp(hand) >= 17 
          && table.hasTwoSuits(hand, 5, 5)
          && (
          BidCodec.isMajor(suit) && table.hasSuitLength(hand, 5)
              || BidCodec.isSuitCall(suit) && !table.lacksSuit(hand, 5) 
              && table.suitLength(hand, suit) < 5
              )) 
      {
        setNote("17+ HCP, Micheals cubid.");
        return levelBid(0,suit);
      }
      byte bid;
      if (biddingLevel >= 17 
          && table.hasSuitCards(hand, suit, true)
          && BidCodec.isMajor(bid = table.nthSuit(hand, 1)) 
          && table.suitLength(hand, bid) >= 6 
          && table.holdsFromTable(hand, bid, BidCodec.codeTable, 4))
      {
        return 34;
      }
      if (biddingLevel >= 12 
          && (bid = table.nthSuit(hand, 1)) != suit
          && table.holdsAtLeast(hand, bid, new int[] {8, 6})
          && table.losingTricks(hand) <= 3) 
      {
        return levelBid(1, bid);
      }
      if (biddingLevel >= 10 
          && table.losingTricks(hand) <= 4 
          && (bid = table.nthSuit(hand, 1)) != suit
          && table.holdsAtLeast(hand, bid, new int[] {7, 5})) 
      {
        return levelBid(0, bid);
      }
      // bid holds a suit code until the final clause, which overwrites it with the cheapest call
      // in that suit. It is returned only when that call is at level 3.
      if ((biddingLevel >= 15 
          && table.losingTricks(hand) <= 6
          && table.rankCount(hand, 'A') >= 2
          || biddingLevel >= 16 
          && table.losingTricks(hand) <= 5)
          && (bid = table.nthSuit(hand, 1)) != suit
          && table.suitLength(hand, bid) >= 6
          && table.holdsFromTable(hand, bid, BidCodec.codeTable, 4)
          && BidCodec.bidLevel(bid = levelBid(0, bid)) == 3) 
      {
        return bid;
      }
      if (table.hcp(hand) >= 17 
          && table.shapeOf(hand).matches("4-4-3-2")
          && table.nthSuit(hand, 4) == suit 
          && BidCodec.isMajor(suit)) 
      {
        return 97;
      }
    }
      
    
    // This is reached when the block above did not return, including when it matched but no rule
    // fired.
    if (getScore(b-1) == 535) {
      byte suit = BidCodec.suitOf(table.previousCall(b - 1));
      if (!table.hasOpponentBid(b)) {
        if (BidCodec.isMajor(suit)) {
          byte bid = table.bestSuitBetween(hand, (byte) 2, (byte) 3);
          if (table.holdsAtLeast(hand, bid, new int[] {4, 3})
              && table.losingTricks(hand) <= 6) 
          {
            setNote("Backwood (04123).");
            return 44; 
          }
          // This returns without a canBid check, unlike the branch at 412.
          return levelBid(0, bid);
        }
        if (suit == 2) {
          if (table.holdsAtLeast(hand, (byte) 3, new int[] {4, 3}) 
              && table.losingTricks(hand) <= 6) 
          {
            setNote("Backwood (04123).");
            return 44;
          }
          if (table.suitLength(hand, (byte) 3) >= 3) {
            return levelBid(0, (byte) 3);
          } 
          if (secondCode != suit) {
            return levelBid(0, secondCode);
          } 
          return levelBid(0, thirdCode);
        }
        if (table.suitLength(hand, (byte) 2) >= 3) {
          return levelBid(0, (byte) 2);
        }
        if (secondCode != suit) {
          return levelBid(0, secondCode);
        }
        return levelBid(0, thirdCode);
      }
    }
    if (getScore(b-1) == 532) {
      byte suit = BidCodec.suitOf(table.previousCall(b-1));
      if (!table.hasOpponentBid(b) && BidCodec.isSuitCall(suit)) {
        if (table.fitsShape3(hand, suit, 2, 2, 3) 
            && table.losingTricks(hand) <= 5
            && table.canBid((byte) 44, b)) 
        {
          setNote("Blackwood (04123).");
          return 44;
        } 
        
        // The grouping is (shape and (points 10+ or card points 12+)) or (holdsAtLeast and card
        // points 10+).
        if (table.fitsShape3(hand, suit, 2, 2, 3) 
            && (pointsFor(b, hand) >= 10
            || table.cardPoints(hand) >= 12)
          || table.holdsAtLeast(hand, suit, new int[] {4, 1})
            && table.cardPoints(hand) >= 10) 
        {
          // The suit is raised only while the previous call is below level 4. Otherwise the result
          // is a pass.
          if (BidCodec.bidLevel(table.previousCall(b-1)) < 4) {
            return levelBid(0, suit);
          }
          return 99;
        }
      }
    }
    return -1;
  }

  // Returns -1 when no rule applies.
  private byte chooseBackwoodBid(byte b) {
    byte hand = table.handOf(b);
    // This applies only when the call at b-1 has type 3 and a score of 206 or 225.
    if (GameUtils.containsInt(getScore(b-1), new int[]{206, 225}) 
        && table.bidType(b-1) == 3) {
      byte suit = table.suitAt(b-1);
      if (!table.hasOpponentBid(b)) {
        if (BidCodec.isMajor(suit)) {
          if (table.fitsShape5(hand, suit, 2, 3, 3, 2, 4)
              && table.losingTricks(hand) <= 5
              && table.honorCount(hand, 'A') >= 3) 
          {
            setNote("Backwood (04123).");
            return 44;
          } else if (table.suitLength(hand, suit) >= 2
              && table.hasHonors(hand, suit, "AKQ", 1)
              && table.isStrong(hand, suit, true) 
              && biddingLevel >= 13) 
          {
            return 34;
          } else if (table.suitLength(hand, suit) >= 2
              && table.hasHonors(hand, suit, "AKQ", 1)
              && table.isStrong(hand, suit, false) 
              && biddingLevel >= 18) 
          {
            return 34;
          }
          if (biddingLevel >= 16 
              && table.holdsAtLeast(hand, secondCode, new int[] {6, 6})
              && secondCode != suit)
          {
            return levelBid(0, secondCode);
          }
          if (biddingLevel >= 16 
              && table.fitsShape5(hand, suit, 2, 3, 3, 2, 4)) {
            return levelBid(0, suit);
          }
        }
        else {
          if (table.fitsShape4(hand, suit, 2, 2, 3, 0)
              && table.losingTricks(hand) <= 5
              && table.honorCount(hand, 'A') >= 3) 
          {
            setNote("Backwood (04123).");
            return 44;
          } else if (table.suitLength(hand, suit) >= 2
              && table.hasHonors(hand, suit, "AKQ", 1)
              && table.isStrong(hand, suit, true) 
              && biddingLevel >= 13) 
          {
            return 34;
          } else if (table.holdsAtLeast(hand, suit, new int[] {1, 2})
              && table.losingTricks(hand) <= 7
              || table.holdsAtLeast(hand, suit, new int[] {2})
              && table.losingTricks(hand) <= 5) 
          {
            return BidCodec.makeBid(4, suit);
          }
          if (biddingLevel >= 16 
              && table.holdsAtLeast(hand, secondCode, new int[] {6, 6})
              && secondCode != suit)
          {
            return levelBid(0, secondCode);
          }
        }
        // Without an opponent bid this branch always returns, so -1 is never reached from it.
        return 99;
      } else if (getScore(b) == 535
          && table.isOpponentCall(b-1)) 
      {
        // This reuses the suit variable from 444, replacing it with the suit of the previous call.
        suit = BidCodec.suitOf(table.previousCall(b-1));
        if (table.cardPoints(hand) >= 12) {
          if (table.holdsAtLeast(hand, suit, new int[] {3, 4}) && table.losingTricks(hand) <= 7) {
            return levelBid(0, suit);
          }
          if (table.holdsAtLeast(hand, suit, new int[] {4, 2}) && table.losingTricks(hand) <= 8) {
            return levelBid(0, suit);
          }
        }
      }
    } else if (getScore(b-1) == 336 && !table.hasOpponentBid(b)) {
      byte suit = BidCodec.suitOf(table.previousCall(b-1));
      byte bid;
      // The suit is bid only if the cheapest call in it stays at level 5 or lower.
      if (table.suitLength(hand, suit) >= 2 
          && BidCodec.bidLevel(bid = levelBid(0, suit)) <= 5) 
      { return bid; }
      if (table.suitLength(hand, suit) < 2
          && table.canMakeBid((byte) 34))
      { return 34; }
      return 99;
    }
    // -1 means no rule applied.
    return -1;
  }
}
