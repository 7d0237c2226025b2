package bridge.bidding;

import app.GameUtils;

// Picks bids from the current auction by testing it against pattern rules and
// recording the code of the rule that matches.
public class BidChooser extends BidEvaluator {
   
    // Records the code of the first rule whose pattern matches the auction at position b.
    private boolean matchPattern3(byte b) {
        byte partner = handAnalyzer.playerAt(b);        
        byte bidAtoMinusX = handAnalyzer.currentBid(b);
        byte suitAtoMinusX = bidCodec.suitOf(bidAtoMinusX);
        byte bidAtoMinusZ = handAnalyzer.bidAt(b - 2);
        byte suitAtoCurrentBid = bidCodec.suitOf(bidAtoMinusZ);
        int codeAtoMinusZ = getScore(b - 2);        
        byte partnerNumber = bidCodec.seatIndex(partner);
        
      if (isInList(b)) {
            applyOpcode(b, 820);
            return true;
      }

      if (getScore(b - 2) == 751) {
            if (bidCodec.isMajor(suitAtoMinusX) && suitLength(partner, suitAtoMinusX) < 3 && suitLength(bidCodec.partnerOf(partner), suitAtoMinusX) >= 4) {
                applyOpcode(b, 752);
                return true;
            } 
            if (GameUtils.contains(bidAtoMinusX, new byte[] {})) {
                applyOpcode(b, 753);
                return true;
            }
            if (bidCodec.sameSuit(bidAtoMinusX, handAnalyzer.bidAt(b - 8)) == true && bidCodec.isMinor(bidCodec.suitOf(handAnalyzer.bidAt(b - 8))) == true) {
                applyOpcode(b, 755);
                return true;
            }
            if (bidCodec.sameSuit(bidAtoMinusX, handAnalyzer.bidAt(b - 4)) == true || bidCodec.sameSuit(bidAtoMinusX, handAnalyzer.bidAt(b - 8)) == true) {
                applyOpcode(b, 754);
                return true;
            }

        }

      if (getScore(b - 4) == 751 && bidCodec.isStrongSuit(suitAtoMinusX) && !bidCodec.isJumpBid(bidAtoMinusX))
      {        
            if (suitLength(bidCodec.partnerOf(partner), suitAtoMinusX) >= 4) {
                applyOpcode(b, 761);
                return true;
            }
            else if (suitLength(partner, suitAtoMinusX) >= 4) {
                applyOpcode(b, 762);
                return true;
            }
             
        }

       
        if ((GameUtils.contains(getScore(b - 1), new int[] {}) == true) && handAnalyzer.isSameSide(b - 1, b) && bidCodec.levelOf(bidAtoMinusX) == 2) {
            applyOpcode(b, 840);
            return true;
        }
        
        if ((GameUtils.contains(getScore(b - 3), new int[] {}) == true) && bidAtoMinusZ == 99 && (GameUtils.contains(handAnalyzer.bidAt(b - 1), new byte[] {}) == true) &&  handAnalyzer.isSameSide(b - 3, b) && bidCodec.levelOf(bidAtoMinusX) == 2) {
            applyOpcode(b, 840);
            return true;
        }
       

        if (codeAtoMinusZ == 840 && (bidAtoMinusX == 24 || bidAtoMinusX == 40 && handAnalyzer.hasBidAt(b - 1) && handAnalyzer.bidAt(b - 1) >= 24 || bidAtoMinusX == 44 && handAnalyzer.hasBidAt(b - 1) && handAnalyzer.bidAt(b - 1) >= 40)) {
            applyOpcode(b, 841);
            return true;
        }

        if (getScore(b - 2) == 840&& !handAnalyzer.hasBidAt(b - 1)) {
            if (bidAtoMinusZ == 20) {
                if (bidAtoMinusX == 21) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 22 || bidAtoMinusX == 23) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 30) {
                    applyOpcode(b, 853);
                    return true;
                } else if (bidAtoMinusX == 32 || bidAtoMinusX == 33) {
                    applyOpcode(b, 852);
                    return true;
                }
            }
            if (bidAtoMinusZ == 21) {
                if (bidAtoMinusX == 22 || bidAtoMinusX == 23) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 30) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 31) {
                    applyOpcode(b, 853);
                    return true;
                } else if (bidAtoMinusX == 32 || bidAtoMinusX == 33) {
                    applyOpcode(b, 852);
                    return true;
                }
            }
            if (bidAtoMinusZ == 22) {
                if (bidAtoMinusX == 23) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 30 || bidAtoMinusX == 31) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 32) {
                    applyOpcode(b, 853);
                    return true;
                } else if (bidAtoMinusX == 33) {
                    applyOpcode(b, 852);
                    return true;
                }
            }

            if (bidAtoMinusZ == 23) {
                if (bidAtoMinusX == 30 || bidAtoMinusX == 31) {
                    applyOpcode(b, 854);
                    return true;
                } else if (bidAtoMinusX == 32) {
                    applyOpcode(b, 851);
                    return true;
                } else if (bidAtoMinusX == 33) {
                    applyOpcode(b, 853);
                    return true;
                }
            }
        }

        if (((codeAtoMinusZ == 841) && bidCodec.isSuitBid(handAnalyzer.currentBid(b)) && bidCodec.isMinor(bidCodec.suitOf(handAnalyzer.currentBid(b))))) {
            applyOpcode(b, 842);
            return true;
        }

        if ((getScore(b - 2) == 851 && (handAnalyzer.isSameSide(b - 2, b) && bidGap(handAnalyzer.bidAt(b - 2), handAnalyzer.currentBid(b)) == 0))) {
            if (handAnalyzer.hasBidAt(b - 1) == false) {
                applyOpcode(b, 855);
                return true;
            } else {
                applyOpcode(b, 857);
                return true;
            }
        }

        if ((getScore(b - 2) == 853 && bidCodec.isMinor(bidCodec.suitOf(handAnalyzer.currentBid(b))) && (bidGap(handAnalyzer.bidAt(b - 2), handAnalyzer.currentBid(b)) == 0) && (handAnalyzer.hasBidAt(b - 1) == false))) {
            applyOpcode(b, 856);
            return true;
        }        

        if (bidAtoMinusX == 24) {
            if ((handAnalyzer.isFlaggedAt(b - 3) & bidCodec.formatBid(handAnalyzer.bidAt(b - 3)).matches("")) && handAnalyzer.isEligible(b)) {
                applyOpcode(b, 511);
                return true;
            } else if ((handAnalyzer.isFlaggedAt(b - 1) && bidCodec.formatBid(handAnalyzer.bidAt(b - 1)).matches("")) || (handAnalyzer.isFlaggedAt(b - 3) && bidCodec.formatBid(handAnalyzer.bidAt(b - 3)).matches("")) && handAnalyzer.bidAt(b - 2) == 99 && bidCodec.formatBid(handAnalyzer.bidAt(b - 1)).matches("")) {
                applyOpcode(b, 863);
                return true;
            }
        }   

        if (((getScore(b - 2) == 1813) && bidCodec.levelOf(bidAtoMinusZ) == 3 && (handAnalyzer.hasBidAt(b - 1) == false))) {
            if (bidAtoMinusX == 99) {
                applyOpcode(b, 1836);
                return true;
            }

            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1838);
                return true;
            }

            if (bidAtoMinusX == 44) {
                applyOpcode(b, 1840);
                return true;
            }

            if (bidGap(bidAtoMinusZ, bidAtoMinusX) == 0 && bidCodec.suitOf(bidAtoMinusX) != bidCodec.suitOf(bidAtoMinusZ)) {
                applyOpcode(b, 1837);
                return true;
            }

            if (bidGap(bidAtoMinusZ, bidAtoMinusX) == 0 && bidCodec.suitOf(bidAtoMinusX) == bidCodec.suitOf(bidAtoMinusZ)) {
                applyOpcode(b, 1839);
                return true;
            }
        }

        if (codeAtoMinusZ == 1837 && handAnalyzer.isSameSide(b - 4, b) && handAnalyzer.stateOf(b) == 0 && handAnalyzer.hasBidAt(b - 1) == false) {
            applyOpcode(b, 1841);
            return true;
        }

        if (((matchesLevel(partner, 1829) || matchesLevel(bidCodec.partnerOf(partner), 1829)) && bidAtoMinusX == 44)) {
            applyOpcode(b, 1833);
            return true;
        }

               
       if (getScore(b - 2) == 203 && ((handAnalyzer.bidAt(b - 2) == 34) == true)) {
            if (bidAtoMinusX == 40) {
                applyOpcode(b, 858);
                return true;
            } else if ((GameUtils.contains(bidAtoMinusX, new byte[] {}) == true)) {
                applyOpcode(b, 860);
                return true;
            }
        }
        
        if (getScore(b - 2) == 203) {
            if (((handAnalyzer.bidAt(b - 2) == 14) && (bidAtoMinusX == 20) == true)) {
                applyOpcode(b, 801);
                return true;
            }
            if (((handAnalyzer.bidAt(b - 2) == 14) && (handAnalyzer.hasBidAt(b - 1) == false))) {
                if ((bidAtoMinusX == 21)) {
                    applyOpcode(b, 807);
                    return true;
                } else if ((bidAtoMinusX == 22)) {
                    applyOpcode(b, 807);
                    return true;
                } else if (bidAtoMinusX == 23) {
                    applyOpcode(b, 843);
                    return true;
                }
            }
            if ((bidAtoMinusZ == 24 && bidAtoMinusX == 30) == true) {
                applyOpcode(b, 846);
                return true;
            }
            if ((bidAtoMinusZ == 24 && handAnalyzer.hasBidAt(b - 1) == false && (bidAtoMinusX == 31 || bidAtoMinusX == 32))) {
                applyOpcode(b, 811);
                return true;
            }
        }
        
               if (getScore(b - 2) == 632 && handAnalyzer.bidAt(b - 2) == 24)
        {
            if (handAnalyzer.currentBid(b) == 30)
            {
                applyOpcode(b, 846);
                return true;
            }
            
                if (handAnalyzer.currentBid(b) == 31 || handAnalyzer.currentBid(b) == 32)
                {
                    applyOpcode(b, 811);
                    return true;
                }        
        }

        if (getScore(b - 2) == 510 && ((handAnalyzer.bidAt(b - 2) == 14) && (handAnalyzer.hasBidAt(b - 1) == false))) {
            if ((bidAtoMinusX == 20)) {
                applyOpcode(b, 801);
                return true;
            }
        }
        if (getScore(b - 2) == 313 && bidAtoMinusX == 30) {
            applyOpcode(b, 635);
            return true;
        }

        if ((getScore(b - 2) == 801) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 802);
            return true;
        }

        if ((getScore(b - 2) == 846) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 847);
            return true;
        }

        if ((getScore(b - 2) == 858) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 859);
            return true;
        }

        if ((getScore(b - 2) == 635) && (GameUtils.contains(bidAtoMinusX, new byte[] {}) == true)) {
            applyOpcode(b, 723);
            return true;
        }
        
        if (getScore(b - 2) == 802 && (handAnalyzer.bidAt(b - 1) == 99 || handAnalyzer.bidAt(b - 1) == 97))
        {
            if (handAnalyzer.bidAt(b - 2) == 21)
            {
            if ((handAnalyzer.currentBid(b) == 99))
            {
                setPointRange(partner, 0, 4);
                setSuitRanges(partner, -1, 1, 3, -1, 3, -1, 3, -1);
                return true;
            }
            
            else if (bidCodec.describeBid(bidAtoMinusX).matches("") == true) {
                applyOpcode(b, 804);
                return true;
            }
            else if ((handAnalyzer.currentBid(b) == 24)) {
                applyOpcode(b, 806);
                return true;
            }
            }

            else if (handAnalyzer.bidAt(b - 2) == 22) {            
            if ((handAnalyzer.currentBid(b) == 24)) {
                applyOpcode(b, 806);
                return true;
            }
            else if ((handAnalyzer.currentBid(b) == 32)) {
                applyOpcode(b, 805);
                return true;
            }
            else if ((handAnalyzer.currentBid(b) == 42)) {
                setPointRange(partner, 10, 15);
                setSuitRange(partner, (byte) 2, 4, -1);
            } }

            else if (handAnalyzer.bidAt(b - 2) == 23)
            {
            if  ((handAnalyzer.currentBid(b) == 24)) {
                applyOpcode(b, 806);
                return true;
            }
            else if ((handAnalyzer.currentBid(b) == 33)) {
                applyOpcode(b, 805);
                return true;
            }
            else if ((handAnalyzer.currentBid(b) == 43)) {
                setPointRange(partner, 10, 15);
                setSuitRange(partner, (byte) 3, 4, -1);
            }
        }}

        if ((getScore(b - 2) == 805) && (GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {}) == true)) {
            applyOpcode(b, 909);
            return true;
        }

        if ((getScore(b - 2) == 847) && (GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {}) == true)) {
            notePlayer(handAnalyzer.playerAt(b));
            applyOpcode(b, 848);
            return true;
        }
        
        if (getScore(b-2) == 807 && (handAnalyzer.bidAt(b - 1) == 99) && (GameUtils.contains(bidAtoMinusX, new byte[] {}) == true))
        {
            applyOpcode(b, 808);
            return true;            
        }

        if ((getScore(b - 2) == 811) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 32 || bidAtoMinusX == 33) {
                applyOpcode(b, 812);
                return true;
            }
        }

        if ((getScore(b - 2) == 2809) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if ((GameUtils.contains(bidAtoMinusX, new byte[] {}) == true)) {
                applyOpcode(b, 2810);
                return true;
            }
        }

		if (getScore(b - 2) == 808) {
            if ((handAnalyzer.bidAt(b - 2) == 22 && handAnalyzer.currentBid(b) == 23) || (handAnalyzer.bidAt(b - 2) == 22 && handAnalyzer.currentBid(b) == 32) || (handAnalyzer.bidAt(b - 2) == 23 && handAnalyzer.currentBid(b) == 33) ||  (handAnalyzer.currentBid(b) == 24)) {
                applyOpcode(b, 809);
                return true;
            } else if ((GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {}) == true)) {
                applyOpcode(b, 909);
                return true;
            } else if((bidCodec.levelOf(handAnalyzer.currentBid(b)) == 3)){
                applyOpcode(b, 810);
                return true;
            }
        }

		if (getScore(b - 2) == 812) {
                        if  ((handAnalyzer.currentBid(b) == 34)) {
                applyOpcode(b, 813);
                return true;
            }
            
        }
                      	if (getScore(b - 2) == 860) {
                        if (handAnalyzer.hasBidAt(b-1) == false && GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {})){
                applyOpcode(b, 861);
                return true;
            }
            
        }

        if (getScore(b - 2) == 843 && (handAnalyzer.currentBid(b) == 30)) {
            applyOpcode(b, 844);
            return true;
        }
        if (getScore(b - 2) == 844 && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if ((handAnalyzer.currentBid(b) == 99)) {
                applyOpcode(b, 845);
                return true;
            }
            if (handAnalyzer.currentBid(b) == 31) {
                applyOpcode(b, 845);
                return true;
            }
        }

        if ((getScore(b - 2) == 202) && (handAnalyzer.bidAt(b - 1) == 99 || handAnalyzer.bidAt(b - 1) == 97) && bidAtoMinusX == 24) {
            setSuitRange(partner, bidCodec.suitOf(handAnalyzer.bidAt(b - 2)), 4, -1);
            applyOpcode(b, 824);
            return true;
        }

        if (getScore(b - 2) == 824) {
            if (handAnalyzer.bidAt(b - 4) == 12) {
                if (bidAtoMinusX == 30 || bidAtoMinusX == 31 || bidAtoMinusX == 33) {
                    applyOpcode(b, 835);
                    return true;
                } else if (bidAtoMinusX == 32) {
                    applyOpcode(b, 836);
                    return true;
                } else if (bidAtoMinusX == 34) {
                    applyOpcode(b, 837);
                    return true;
                } else if (bidAtoMinusX == 40 || bidAtoMinusX == 41) {
                    applyOpcode(b, 838);
                    return true;
                } else if (bidAtoMinusX == 42) {
                    applyOpcode(b, 839);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 4) == 13) {
                if (bidAtoMinusX == 30 || bidAtoMinusX == 31 || bidAtoMinusX == 32) {
                    applyOpcode(b, 835);
                    return true;
                } else if (bidAtoMinusX == 33) {
                    applyOpcode(b, 836);
                    return true;
                } else if (bidAtoMinusX == 34) {
                    applyOpcode(b, 837);
                    return true;
                } else if (bidAtoMinusX == 40 || bidAtoMinusX == 41 || bidAtoMinusX == 42) {
                    applyOpcode(b, 838);
                    return true;
                } else if (bidAtoMinusX == 43) {
                    applyOpcode(b, 839);
                    return true;
                }
            }
        }

        if (((handAnalyzer.bidAt(b - 1) == 14 && (GameUtils.contains(getScore(b - 1), new int[] {}) == true)) || (handAnalyzer.bidAt(b - 3) == 14 && GameUtils.contains(getScore(b - 3), new int[] {})) && handAnalyzer.bidAt(b - 2) == 99 && handAnalyzer.bidAt(b - 1) == 99) && GameUtils.contains(getCount(partnerNumber), new int[] {})&& (bidAtoMinusX == 97 || bidCodec.levelOf(bidAtoMinusX) == 2)) {
            applyOpcode(b, 825);
            return true;
        }

        if ((getScore(b - 2) == 825)) {
            if ((bidAtoMinusZ == 97)) {
                if (GameUtils.contains(handAnalyzer.bidAt(b - 1), new byte[] {}) == true && bidCodec.isSuitBid(bidAtoMinusX)) {
                    applyOpcode(b, 826);
                    return true;
                }
            } else if ((handAnalyzer.bidAt(b - 2) == 20)) {
                if (handAnalyzer.bidAt(b - 1) == 99) {
                    if (bidAtoMinusX == 99 || bidCodec.levelOf(bidAtoMinusX) == 2) {
                        applyOpcode(b, 827);
                        return true;
                    }
                } else if (handAnalyzer.bidAt(b - 1) == 97) {
                    applyOpcode(b, 827);
                    return true;
                } else if (handAnalyzer.currentBid(b) == 97) {
                    applyOpcode(b, 433);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 2) == 21) {
                if (handAnalyzer.bidAt((b - 1)) == 99) {
                    if ((bidAtoMinusX == 99) || (bidAtoMinusX == 98) || (bidCodec.levelOf(bidAtoMinusX) == 2) || (bidCodec.describeBid(bidAtoMinusX).matches(""))) {
                        applyOpcode(b, 828);
                        return true;
                    }
                } else if (handAnalyzer.bidAt((b - 1)) == 97) {
                    applyOpcode(b, 828);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 2) == 22) {
                if (handAnalyzer.bidAt((b - 1)) == 99) {
                    if ((bidAtoMinusX == 99) || (bidAtoMinusX == 98) || (bidCodec.levelOf(bidAtoMinusX) == 2) || (bidCodec.describeBid(bidAtoMinusX).matches(""))) {
                        applyOpcode(b, 829);
                        return true;
                    }
                } else if (handAnalyzer.bidAt((b - 1)) == 97) {
                    applyOpcode(b, 829);
                    return true;
                }
            } else if (handAnalyzer.bidAt(b - 2) == 23) {
                if (handAnalyzer.bidAt((b - 1)) == 99) {
                    if ((bidAtoMinusX == 99) || (bidAtoMinusX == 98) || (bidCodec.levelOf(bidAtoMinusX) == 2) || (bidCodec.describeBid(bidAtoMinusX).matches(""))) {
                        applyOpcode(b, 830);
                        return true;
                   }
                } else if (handAnalyzer.bidAt((b - 1)) == 97) {
                    applyOpcode(b, 830);
                    return true;
                }
            }
        }

        if (getScore(b - 2) == 827){ 
            if ((handAnalyzer.bidAt(b - 1) == 99 || handAnalyzer.bidAt(b - 1) == 97)&& handAnalyzer.bidAt(b - 2) == 21) {
                if (handAnalyzer.currentBid(b) == 99) {
                    setSuitRange(b, (byte) 1, 6, -1);                    
                }

                if (handAnalyzer.currentBid(b) == 22) {
                    applyOpcode(b, 832);
                    return true;
                }
                if (handAnalyzer.currentBid(b) == 23) {
                    applyOpcode(b, 832);
                    return true;
                }
                if (handAnalyzer.currentBid(b) == 30) {
                    applyOpcode(b, 832);
                    return true;
                }
            }
            if (handAnalyzer.bidAt(b - 2) == 98 && bidCodec.isSuitBid(bidAtoMinusX)) {
                applyOpcode(b, 832);
                return true;
            }
        }

        if ((getScore(b - 2) == 830) && (handAnalyzer.bidAt(b - 1) == 99 || handAnalyzer.bidAt(b - 1) == 97) && handAnalyzer.bidAt(b - 2) == 24 && bidCodec.describeBid(bidAtoMinusX).matches("")) {
            applyOpcode(b, 831);
            return true;
        }

        if ((GameUtils.contains(getScore(b - 2), new int[] {}) == true) && (handAnalyzer.bidAt(b - 2) == 24) && (GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {}) == true)) {
            applyOpcode(b, 831);
            return true;
        }

        if (getScore(b - 2) == 831 && !handAnalyzer.hasBidAt(b - 1) && handAnalyzer.matchesPosition(b, b - 6) && handAnalyzer.roundOf(b) == 3) {
            applyOpcode(b, 834);
            return true;
        }
        if (getScore(b - 2) == 832 && !handAnalyzer.hasBidAt(b - 1) && handAnalyzer.matchesPosition(b, b - 2) && handAnalyzer.roundOf(b) == 3) {
            applyOpcode(b, 834);
            return true;
        }

        if (GameUtils.contains(getScore(b - 2), codesA)) {
            byte s = pickSuitQuick(partner, true);            
            if (bidCodec.suitOf(handAnalyzer.currentBid(b)) == s) {
                applyOpcode(b, 908);
                return true;
            } else if (bidCodec.isSuitBid(handAnalyzer.currentBid(b))) {
                applyOpcode(b, 907);
                return true;
            }
        }

        if ((getScore(b - 2) == 221)) {
            if (handAnalyzer.bidAt((b - 2)) == 14) {
                if (bidAtoMinusX == 20) {
                    applyOpcode(b, 1801);
                    return true;
                } else if (getCount(partnerNumber) == 2 && handAnalyzer.hasBidAt(b - 1) == false) {
                    if (GameUtils.contains(bidAtoMinusX, new byte[] {})) {
                        applyOpcode(b, 1812);
                        return true;
                    } else if (bidAtoMinusX == 23) {
                        applyOpcode(b, 1820);
                        return true;
                    }
                    else if (bidAtoMinusX == 24) {
                        applyOpcode(b, 1316);
                        return true;
                    } }
            } else if (handAnalyzer.bidAt((b - 2)) == 24) {
                if ((bidAtoMinusX == 30)) {
                    applyOpcode(b, 1827);
                    return true;
                } else if (getCount(partnerNumber) == 2) {
                    if (GameUtils.contains(bidAtoMinusX, new byte[] {})) {
                        applyOpcode(b, 1812);
                        return true;
                    } else if ((bidAtoMinusX == 33)) {
                        applyOpcode(b, 1829);
                        return true;
                    }
                }
            }
        }

        if ((getScore(b - 2) == 1801) && handAnalyzer.bidAt((b - 1)) == 99) {
            applyOpcode(b, 1802);
            return true;
        }

        if ((getScore(b - 2) == 1802) && handAnalyzer.bidAt((b - 1)) == 99) {
            if (bidAtoMinusX == 24) {
                applyOpcode(b, 1805);
                return true;
            }
            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1807);
                return true;
            }
            if (bidAtoMinusX == 30) {
                applyOpcode(b, 1804);
                return true;
            }
            if (bidAtoMinusZ == 21) {
                if (GameUtils.contains(bidAtoMinusX, new byte[] {})) {
                    applyOpcode(b, 1803);
                    return true;
                }
                if (GameUtils.contains(bidAtoMinusX, new byte[] {})) {
                    applyOpcode(b, 1809);
                    return true;
                }
            }
            if (GameUtils.contains(handAnalyzer.bidAt(b - 2), new byte[] {})) {
                if (bidCodec.sameSuit(bidAtoMinusX, bidAtoMinusZ)) {
                    if (bidCodec.levelOf(bidAtoMinusX) == 3) {
                        applyOpcode(b, 1806);
                        return true;
                    }
                    if (bidCodec.levelOf(bidAtoMinusX) == 4) {
                        applyOpcode(b, 1808);
                        return true;
                    }
                }
                if (bidCodec.isSuitBid(bidAtoMinusX) && !bidCodec.sameSuit(bidAtoMinusX, bidAtoMinusZ) && bidGap(bidAtoMinusZ, bidAtoMinusX) == 1) {
                    applyOpcode(b, 1811);
                    return true;
                }
                if (bidAtoMinusX == 44) {
                    applyOpcode(b, 1810);
                    return true;
                }
            }
        }

        if ((getScore(b - 2) == 1827) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            applyOpcode(b, 1828);
            return true;
        }

        if ((getScore(b - 2) == 1812) && handAnalyzer.bidAt(b - 1) == 99 && (bidAtoMinusX == 22 || bidAtoMinusX == 23 || bidAtoMinusX == 32 || bidAtoMinusX == 33)) {
            applyOpcode(b, 1813);
            return true;
        }
        if ((getScore(b - 2) == 1813) && bidCodec.levelOf(bidAtoMinusZ) == 2 && handAnalyzer.bidAt(b - 1) == 99) {
            if (bidAtoMinusX == 99) {
                applyOpcode(b, 1814);
                return true;
            }
            if (bidAtoMinusX == 24 || bidAtoMinusX == 34) {
                applyOpcode(b, 1815);
                return true;
            }
            if (bidAtoMinusX == 23) {
                applyOpcode(b, 1816);
                return true;
            }
            if ((bidAtoMinusZ == 22 && bidAtoMinusX == 32) || (bidAtoMinusZ == 23 && bidAtoMinusX == 33)) {
                applyOpcode(b, 1817);
                return true;
            }
            if ((bidAtoMinusZ == 22 && bidAtoMinusX == 42) || (bidAtoMinusZ == 23 && bidAtoMinusX == 43)) {
                applyOpcode(b, 1819);
                return true;
            }
            if (bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.levelOf(bidAtoMinusX) == 3) {
                applyOpcode(b, 1818);
                return true;
            }
        }

        if ((getScore(b - 2) == 1820) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 24) {
                applyOpcode(b, 1821);
                return true;
            }
            if (bidCodec.isSuitBid(bidAtoMinusZ) && bidCodec.levelOf(bidAtoMinusX) == 3) {
                applyOpcode(b, 1822);
                return true;
            }
        }

        if ((getScore(b - 2) == 1821) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1823);
                return true;
            }
            if (bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.stepOf(bidAtoMinusX) == 3) {
                applyOpcode(b, 1824);
                return true;
            }
        }

        if ((getScore(b - 2) == 1822) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if (bidAtoMinusX == 34) {
                applyOpcode(b, 1823);
                return true;
            } 
            if (bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.suitOf(bidAtoMinusX) == bidCodec.suitOf(bidAtoMinusZ)) {
                applyOpcode(b, 1825);
                return true;
            }
            if (bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.suitOf(bidAtoMinusX) != bidCodec.suitOf(bidAtoMinusZ)) {
                if (bidGap(bidAtoMinusZ, bidAtoMinusX) == 0) {
                    applyOpcode(b, 1824);
                    return true;
                } else if (bidGap(bidAtoMinusZ, bidAtoMinusX) == 1) {
                    applyOpcode(b, 1826);
                    return true;
                }
            }
        }

        if ((getScore(b - 2) == 1842) && (handAnalyzer.hasBidAt(b - 1) == false)) {
            if ((bidCodec.isSuitBid(bidAtoMinusX) && bidCodec.levelOf(bidAtoMinusZ) == 2) || (bidCodec.isMajor(bidCodec.suitOf(bidAtoMinusX)) && bidCodec.levelOf(bidAtoMinusZ) <= 4)) {
                applyOpcode(b, 1843);
                return true;
            }
        }

        if ((getScore(b - 2) == 1843) && (handAnalyzer.hasBidAt(b - 1) == false) && handAnalyzer.bidAt(b - 2) == 21) {
           byte c = bidCodec.suitOf(bidAtoMinusX);
            if (bidCodec.isMajor(c) && bidCodec.levelOf(bidAtoMinusZ) <= 3) {
                applyOpcode(b, 1844);
                return true;
            }
        }

        if (getScore(b - 2) == 2204 && bidAtoMinusX == 20 || getScore(b - 2) == 2208 && bidAtoMinusX == 20) {
            applyOpcode(b, 2801);
            return true;
        }

        if (getScore(b - 2) == 2801 && handAnalyzer.bidAt(b - 1) == 99) {
            applyOpcode(b, 2802);
            return true;
        }

        if (getScore(b - 2) == 2802) {
            if (handAnalyzer.bidAt(b - 2) == 21 && (GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {}) == true)) {
                applyOpcode(b, 2803);
                return true;
            } else if ((GameUtils.contains(handAnalyzer.bidAt(b - 2), new byte[] {}) == true) && handAnalyzer.currentBid(b) == 24) {
                applyOpcode(b, 2804);
                return true;
            }
        }

        if (getScore(b - 2) == 2204 && bidAtoMinusX == 21) {
            applyOpcode(b, 2805);
            return true;
        }

        if (getScore(b - 2) == 2805 && handAnalyzer.bidAt(b - 1) == 99) {
            applyOpcode(b, 2806);
            return true;
        }

        if (getScore(b - 2) == 2648) {
            if (handAnalyzer.bidAt(b - 1) == 99) {
                int difCo = bidCodec.stepsBetween(handAnalyzer.bidAt(b - 2), handAnalyzer.currentBid(b));
                if (difCo > 0 && difCo <= 6) {
                    applyOpcode(b, 2813);
                    return true;
                }
            }
        }

        if (getCount(partner) == 4 && handAnalyzer.hasBidAt(b - 1) == false) {
            if (getScore(b - 2) == 607) {
                if (handAnalyzer.bidAt((b - 2)) == 14) {
                    if (bidCodec.isNaturalBid(handAnalyzer.bidAt(b - 6)) && (bidCodec.isArtificialBid(handAnalyzer.bidAt(b - 4))) && bidCodec.isNaturalBid(handAnalyzer.currentBid(b)) && !handAnalyzer.isSameSide(b - 6, b)) {
                        if (bidCodec.levelOf(handAnalyzer.currentBid(b)) == 2) {
                            applyOpcode(b, 3801);
                            return true;
                        }
                        else if (bidCodec.levelOf(handAnalyzer.currentBid(b)) == 3) {
                            applyOpcode(b, 3752);
                            return true;
                        }
                        
                    }
                }
            }
        }
        
        if (getScore(b - 2) == 3801 && handAnalyzer.hasBidAt(b - 1) == false) {
            byte sAtoMinusX = bidCodec.suitOf(handAnalyzer.bidAt(b - 6));
            
            if (bidAtoMinusX == 21) {
                applyOpcode(b, 3802);
                return true;
            }
            
            else if (bidAtoMinusX == 24) {
                applyOpcode(b, 3805);
                return true;
            }
            
            else if (bidAtoMinusX == 34) {
                applyOpcode(b, 3806);
                return true;
            }
            
            else if (bidAtoMinusX == bidCodec.makeBid(2,sAtoMinusX)) {
                applyOpcode(b, 3803);
                return true;
            }
            
            else if (bidAtoMinusX == bidCodec.makeBid(3,sAtoMinusX)) {
                applyOpcode(b, 3804);
                return true;
            }
            
            else if (sAtoMinusX == 3 && bidAtoMinusX == 22) {
                applyOpcode(b, 3807);
                return true;
            }
            
            else if (sAtoMinusX == 2 && bidAtoMinusX == 23) {
                applyOpcode(b, 3808);
                return true;
            }        
        }
        if (getScore(b - 2) == 3807 && handAnalyzer.hasBidAt(b - 1) == false) {
            if (bidAtoMinusX == 23) {
                applyOpcode(b, 3809);
                return true;
            }
            
            else if (bidAtoMinusX == 33) {
                applyOpcode(b, 3810);
                return true;
            }
            else if (bidAtoMinusX == 34) {
                applyOpcode(b, 3811);
                return true;
            }
            
        }

        if (((GameUtils.contains(getScore(b - 1), new int[] {}) == true) && (handAnalyzer.isSameSide(b - 1, b) == true) && bidCodec.isStrongSuit(suitAtoCurrentBid))) {
            if (suitLength(bidCodec.partnerOf(partner), suitAtoCurrentBid) >= 2) {
            applyOpcode(b, 10112);
                return true;
        }}

       if ((bidCodec.isSuitBid(bidAtoMinusX)) && bidCodec.levelOf(bidAtoMinusX) >= 2 && handAnalyzer.isFirstToBid (partner, b, true) == true && handAnalyzer.hasBidBefore(bidCodec.seatIndex(partner), b) == false && canShowSuit(partner,  bidCodec.suitOf(bidAtoMinusX), b) && !matchesLevel(partner, 751) && !matchesLevel(partner, 781)) {                
            if (GameUtils.contains(playerCodes[bidCodec.seatIndex(partner)], new int[] {})) {
            applyOpcode(b, 781);
            }
            else {
                applyOpcode(b, 751);               
                }
            return true;
        }


        if (bidAtoMinusX == 40) {
            if ((getScore(b - 2) == 802) && (handAnalyzer.bidAt(b - 2) == 22 || handAnalyzer.bidAt(b - 2) == 23)) {
                applyOpcode(b, 820);
                return true;
            } else if (getScore(b - 2) == 753) {
                applyOpcode(b, 820);
                return true;
            }
        }

        if ((getScore(b - 2) == 820) && (bidAtoMinusX >= 41 && bidAtoMinusX <= 44)) {
            applyOpcode(b, 821);
            return true;
        }

        if (bidAtoMinusX == 50 && getScore(b - 2) == 821) {
            applyOpcode(b, 822);
            return true;
        }

        if ((getScore(b - 2) == 822) && (bidAtoMinusX >= 51 && bidAtoMinusX <= 54)) {
            applyOpcode(b, 823);
            return true;
        }

        if (
                (((GameUtils.contains(getScore(b - 2), new int[] {}) == true) || GameUtils.contains(getScore(b - 2), codesO) == true)
                && GameUtils.contains(bidAtoMinusX, new byte[] {}))) {
            applyOpcode(b, 902);
            return true;
        }
        if (
                getCount(partner) == 1 && (getScore(b - 2) == 221)
                && (handAnalyzer.matchesSequence(b - 1, (byte) 99, (byte) 24)) == true
                && bidCodec.formatBid(bidAtoMinusX).matches("")) {
            applyOpcode(b, 902);
            return true;
        }
        if ((GameUtils.contains(getScore(b - 2), new int[] {}) == true) && (bidAtoMinusX == 54)) {
            applyOpcode(b, 862);
            return true;
        }
        if (((bidAtoMinusX == 44) && (GameUtils.contains(getScore(b - 2), codesO) == false && (GameUtils.contains(getScore(b - 2), codesP) == false && !matchesLevel(partner, 820) && !matchesLevel(bidCodec.partnerOf(partner), 820))))) {
            applyOpcode(b, 814);
            return true;
        }
        if (getScore(b - 2) == 814) {
            if (handAnalyzer.hasBidAt(b - 1) && (GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {})) == true) {
                applyOpcode(b, 816);
                return true;
            } else if (bidCodec.levelOf(bidAtoMinusX) == 5) {
                applyOpcode(b, 815);
                return true;
            }
        }
        if (((bidAtoMinusX == 54))
                && ((GameUtils.contains(getScore(b - 2), codesO) == false)
                && (getScore(b - 4) == 814 || pickSuitQuick(partner, true) != -1
                || !matchesLevel(partner, 203) && !matchesLevel(partner, 204) && !matchesLevel(bidCodec.partnerOf(partner), 203) && !matchesLevel(bidCodec.partnerOf(partner), 204) && !matchesLevel(partner, 820) && !matchesLevel(bidCodec.partnerOf(partner), 820)))
                && ((GameUtils.contains(getScore(b - 2), new int[] {}) == false))) {
            applyOpcode(b, 817);
            return true;
        }
        if (getScore(b - 2) == 817) {
            if (handAnalyzer.hasBidAt(b - 1) && (GameUtils.contains(handAnalyzer.currentBid(b), new byte[] {})) == true) {
                applyOpcode(b, 819);
                return true;
            } else if (bidCodec.levelOf(bidAtoMinusX) == 6) {
                applyOpcode(b, 818);
                return true;
            }
        }
        if (((getScore(b - 2) == 815) || (getScore(b - 2) == 818)) && (bidCodec.isSuitBid(handAnalyzer.currentBid(b)))) {
            applyOpcode(b, 909);
            return true;
        }
        return false;
    }
        
}
