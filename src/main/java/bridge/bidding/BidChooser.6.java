package bridge.bidding;

import app.GameUtils;
import java.util.LinkedList;

/**
 * Each try* method tests its rules in source order and the first match wins. Reordering the checks
 * changes which opcode a call receives. Positions are addressed as offsets back from cardCode, and
 * getScore reads the score already recorded there.
 */
public class BidChooser extends BidEvaluator{
    /**
     * Rules for a suit call or a double. Nothing is applied, and false is returned, when there is
     * no last card (-1) or isSameBid holds for it and this seat.
     */
    private boolean tryCaptureRules(byte cardCode) {
        byte seat = handAnalyzer.seatOf(cardCode);
        byte prevCard;
        if ((prevCard = handAnalyzer.lastCard()) == -1 || bidCodec.isSameBid(prevCard, seat)) {
            return false;
        }
        byte myCall = handAnalyzer.callAt(cardCode);
        Object myBidScore = null;
        // A double is accepted before the suit test, so doubles never reach the suit rules below.
        if(bidCodec.isDouble(myCall)){
            this.applyOpcode((int) cardCode, 510);
            return true;
        }
        if(!bidCodec.isSuit(myCall)){
            return false;
        }
        byte mySuit = bidCodec.suitOf(myCall);
        // If neither inner rule matches, control falls through to the checks below rather than
        // returning. A 507 two back can still lead to 509, 544 or a later rule.
        if (getScore(cardCode - 2) == 507) {
            if (!handAnalyzer.isBlank(cardCode - 1) && GameUtils.containsInt(getScore(cardCode - 6), new int[]{501, 502})
                    && handAnalyzer.bidAt(cardCode - 4) == 99 && bidCodec.isNamedSuit(mySuit)) {
                this.applyOpcode((int) cardCode, 563);
                return true;
            }
            LinkedList openSuits = handAnalyzer.candidatesAt(cardCode - 1, (byte) 1);
            if (getScore(cardCode - 4) == 556 && openSuits.contains(bidCodec.suitOf(myCall))) {
                this.applyOpcode((int) cardCode, 569);
                return true;
            }
        }
        // 554 and 555 share the 544 rule. Only 554 first tries the span match for 509, so 509 wins
        // over 544 when both hold.
        if (getScore(cardCode - 2) == 554 && !handAnalyzer.isBlank(cardCode - 1)) {
            if (handAnalyzer.matchesSpan(cardCode, cardCode - 2)) {
                this.applyOpcode((int) cardCode, 509);
                return true;
            }
            if (handAnalyzer.isFinalCall(cardCode) && bidCodec.isHighCard(handAnalyzer.cardOf(cardCode - 4)) && GameUtils.containsInt(getScore(cardCode - 4), new int[]{501, 502})) {
                this.applyOpcode((int) cardCode, 544);
                return true;
            }
        }       
        if (getScore(cardCode - 2) == 555 && !handAnalyzer.isBlank(cardCode - 1) && handAnalyzer.isFinalCall(cardCode) && bidCodec.isHighCard(handAnalyzer.cardOf(cardCode - 4)) && GameUtils.containsInt(getScore(cardCode - 4), new int[]{501, 502})) {
            this.applyOpcode((int) cardCode, 544);
            return true;
        }
        if (getScore(cardCode - 3) == 10218 && !handAnalyzer.isBlank(cardCode - 1) && !handAnalyzer.isBlank(cardCode - 2) && handAnalyzer.isOpen(cardCode) && handAnalyzer.matchesSpan(cardCode, cardCode - 6)) {
            this.applyOpcode((int) cardCode, 873);
            return true;
        }
        if (getScore(cardCode - 4) == 522 && handAnalyzer.bidAt(cardCode - 2) == 99 && handAnalyzer.matchesSpan(cardCode, cardCode - 4)) {
            this.applyOpcode((int) cardCode, 523);
            return true;
        }
        if (getScore(cardCode - 2) == 544 && handAnalyzer.matchesSpan(cardCode, cardCode - 6)) {
            this.applyOpcode((int) cardCode, 874);
            return true;
        }
        if (getScore(cardCode - 2) == 556) {
            LinkedList openSuits = handAnalyzer.candidatesAt(cardCode - 1, (byte) 1);
            if (!handAnalyzer.isBlank(cardCode - 1) && getScore(cardCode - 4) == 501
                    && bidCodec.isSpecialCall(handAnalyzer.bidAt(cardCode - 4)) && handAnalyzer.isConsistent(cardCode - 4, cardCode)) {
                // The level-2 bid in this call's suit is built only to test isPartnerFixed. Opcode
                // 542 additionally needs this call to be at level 3, otherwise 541 is applied.
                if (!handAnalyzer.isPartnerFixed(bidCodec.makeBid(2, bidCodec.suitOf(handAnalyzer.callAt(cardCode))), cardCode - 1) && bidCodec.levelOf(handAnalyzer.callAt(cardCode)) == 3) {
                    this.applyOpcode((int) cardCode, 542);
                    return true;
                }
                this.applyOpcode((int) cardCode, 541);
                return true;
            }
            // With the earlier checks failed, a suit among the candidates one back gives 507.
            // Otherwise four or more sTricks for this seat gives 906.
            if (openSuits.contains(bidCodec.suitOf(myCall))) {
                this.applyOpcode((int) cardCode, 507);
                return true;
            }
            if (sTricks[seat][bidCodec.suitOf(myCall)] >= 4) {
                this.applyOpcode((int) cardCode, 906);
            }
        } else if (this.hasMatchingEarlierCard(cardCode)) {
            // The 522/524 split needs a 501 or 502 score four back and fewer than 3 minimum tricks
            // for the partner seat in this suit. Zero points gives 522, any other value gives 524.
            if (GameUtils.containsInt(this.getScore(cardCode - 4), new int[]{501, 502}) && getMinTricks(bidCodec.partnerSeat(seat), mySuit) < 3) {
                if (this.pointsOf((int) cardCode) == 0) {
                    this.applyOpcode((int) cardCode, 522);
                } else {
                    this.applyOpcode((int) cardCode, 524);
                }
            } else if (!bidCodec.isMinorCall(myCall)) {
                this.applyOpcode((int) cardCode, 508);
            }
        } else if (sTricks[bidCodec.partnerSeat(seat)][bidCodec.suitOf(myCall)] >= 4) {
            this.applyOpcode((int) cardCode, 900);
        } else {
            this.applyOpcode((int) cardCode, 507);
        }
        // Reaching here returns true even when no opcode was applied. That happens in the 556
        // branch when sTricks is below 4, and for a minor call in the earlier-card branch. Either
        // way, later rule groups are not tried for this call.
        return true;
    }

    /**
     * Both rules need 470 two back, a non-blank slot one back and an open position. isFinalCall is
     * tested first, so 471 wins over 472 when both hold.
     */
    private boolean tryCastleRules(byte cardCode) {
        if (getScore(cardCode - 2) == 470 && !handAnalyzer.isBlank(cardCode - 1) && handAnalyzer.isOpen(cardCode)) {
            if (handAnalyzer.isFinalCall(cardCode)) {
                this.applyOpcode((int) cardCode, 471);
                return true;
            }
            if (handAnalyzer.matchesSpan(cardCode, cardCode - 6)) {
                this.applyOpcode((int) cardCode, 472);
                return true;
            }
        }
        return false;
    }

    /**
     * Direction rules keyed on the score two back. The first match applies its opcode and returns.
     * When no rule matches, the method returns false with the call still marked.
     */
    private boolean tryDirectionRules(byte cardCode) {
        byte seat = handAnalyzer.seatOf(cardCode);
        byte myCall = handAnalyzer.callAt(cardCode);
        byte partnerCall = handAnalyzer.bidAt(cardCode - 2);
        byte prevCall = handAnalyzer.bidAt(cardCode - 1);
        int count = 0;
        byte mySuit5 = bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 5)),
                nextSuit3 = bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 3)),
                nextSuit2 = bidCodec.suitOf(prevCall),
                mySuit = bidCodec.suitOf(myCall);
        // The call is marked before any rule is tested, and the mark is not undone when this
        // method returns false because nothing matched.
        handAnalyzer.markCall(cardCode, (byte) 1);
        // Scores 401 and 490 are handled identically.
        if (GameUtils.containsInt(getScore(cardCode - 2), new int[]{401, 490})) {
            if (handAnalyzer.isBlank(cardCode - 1)) {
                if (handAnalyzer.isBlank(cardCode - 5) && (!handAnalyzer.isBlank(cardCode - 5) || bidCodec.isSuit(handAnalyzer.bidAt(cardCode - 3)))) {
                    if (bidCodec.isNamedSuit(mySuit)) {
                        if (nextSuit2 == mySuit || nextSuit3 == mySuit || mySuit5 == mySuit) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        // compareCall results 0, 1 and 2 each select their own opcode. Any other
                        // result falls through to the end of the method.
                        if (bidCodec.compareCall(nextSuit2, handAnalyzer.callAt(cardCode)) == 0) {
                            this.applyOpcode((int) cardCode, 403);
                            return true;
                        }
                        if (bidCodec.compareCall(nextSuit2, handAnalyzer.callAt(cardCode)) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall(nextSuit2, handAnalyzer.callAt(cardCode)) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                } else {
                    // Takes the call five back when that slot is blank, otherwise the call three
                    // back.
                    byte nextCall5 = handAnalyzer.isBlank(cardCode - 5) ? handAnalyzer.bidAt(cardCode - 5) : handAnalyzer.bidAt(cardCode - 3);
                    if (bidCodec.isNamedSuit(mySuit)) {
                        if (bidCodec.suitOf(nextCall5) == mySuit || nextSuit2 == mySuit) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        if (bidCodec.compareCall(prevCall, myCall) == 0) {
                            this.applyOpcode((int) cardCode, 403);
                            return true;
                        }
                        if (bidCodec.compareCall(prevCall, myCall) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall(prevCall, myCall) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                }
            } else {
                if (getScore(cardCode - 3) == 512 && handAnalyzer.isFinalCall(cardCode) && pointsOf((int) cardCode) == 0) {
                    this.applyOpcode((int) cardCode, 451);
                    return true;
                }
                if (handAnalyzer.isBlank(cardCode - 5) && (!handAnalyzer.isBlank(cardCode - 5) || bidCodec.isSuit(handAnalyzer.bidAt(cardCode - 3)))) {
                    if (bidCodec.isNamedSuit(mySuit)) {
                        bidCodec.isNamedSuit(nextSuit3);
                        if (mySuit == mySuit5 || mySuit == nextSuit3) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        // Unlike the blank-slot branch, this comparison is against -1 rather than
                        // an earlier call.
                        if (bidCodec.compareCall((byte) -1, handAnalyzer.callAt(cardCode)) == 0) {
                            this.applyOpcode((int) cardCode, 402);
                            return true;
                        }
                        if (bidCodec.compareCall((byte) -1, handAnalyzer.callAt(cardCode)) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall((byte) -1, handAnalyzer.callAt(cardCode)) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                } else {
                    byte nextCall5 = handAnalyzer.isBlank(cardCode - 5) ? handAnalyzer.bidAt(cardCode - 5) : handAnalyzer.bidAt(cardCode - 3);
                    if (bidCodec.isNamedSuit(mySuit)) {
                        if (bidCodec.suitOf(nextCall5) == mySuit) {
                            this.applyOpcode((int) cardCode, 406);
                            return true;
                        }
                        if (bidCodec.compareCall(nextCall5, handAnalyzer.callAt(cardCode)) == 0) {
                            this.applyOpcode((int) cardCode, 402);
                            return true;
                        }
                        if (bidCodec.compareCall(nextCall5, handAnalyzer.callAt(cardCode)) == 1) {
                            this.applyOpcode((int) cardCode, 405);
                            return true;
                        }
                        if (bidCodec.compareCall(nextCall5, handAnalyzer.callAt(cardCode)) == 2) {
                            this.applyOpcode((int) cardCode, 407);
                            return true;
                        }
                    } else if (mySuit == 4 && bidCodec.levelOf(myCall) <= 3) {
                        this.applyOpcode((int) cardCode, 404);
                        return true;
                    }
                }
            }
        } else if (getScore(cardCode - 2) == 402 || getScore(cardCode - 2) == 403) {
            // Calls 99, 97 and 98 are settled before any suit comparison.
            if (myCall == 99) {
                this.applyOpcode((int) cardCode, 409);
                return true;
            }
            if (myCall == 97) {
                this.applyOpcode((int) cardCode, 400);
                return true;
            }
            if (myCall == 98) {
                this.applyOpcode((int) cardCode, 460);
                return false;
            }
            // Only this branch tests isForced before the 14/24/34 checks, so 426 takes precedence
            // here. When the slot one back is blank, isForced is never consulted.
            if (!handAnalyzer.isBlank(cardCode - 1)) {
                if (mySuit == bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 2))) {
                    if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), myCall) == 0) {
                        this.applyOpcode((int) cardCode, 410);
                        return true;
                    }
                    if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), myCall) == 1) {
                        this.applyOpcode((int) cardCode, 411);
                        return true;
                    }
                } else if (mySuit == 4) {
                    if (handAnalyzer.isForced(seat)) {
                        this.applyOpcode((int) cardCode, 426);
                        return true;
                    }
                    if (myCall == 14) {
                        this.applyOpcode((int) cardCode, 414);
                        return true;
                    }
                    if (myCall == 24) {
                        this.applyOpcode((int) cardCode, 415);
                        return true;
                    }
                    if (myCall == 34) {
                        this.applyOpcode((int) cardCode, 416);
                        return true;
                    }
                } else {
                    // Four or more sTricks for either side seat gives 417 before the level
                    // comparison is reached.
                    if (sTricks[bidCodec.leftSeat(seat)][mySuit] >= 4 || sTricks[bidCodec.rightSeat(seat)][mySuit] >= 4) {
                        this.applyOpcode((int) cardCode, 417);
                        return true;
                    }
                    if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), myCall) == 0) {
                        this.applyOpcode((int) cardCode, 412);
                        return true;
                    }
                    if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), myCall) == 1) {
                        this.applyOpcode((int) cardCode, 413);
                        return true;
                    }
                }
            } else if (mySuit == bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 2))) {
                if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 1), myCall) != 0
                        && bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 1), myCall) == 1) {
                    this.applyOpcode((int) cardCode, 411);
                    return true;
                }
            } else if (mySuit == 4) {
                if (myCall == 14) {
                    this.applyOpcode((int) cardCode, 414);
                    return true;
                }
                if (myCall == 24) {
                    this.applyOpcode((int) cardCode, 415);
                    return true;
                }
                if (myCall == 34) {
                    this.applyOpcode((int) cardCode, 416);
                    return true;
                }
            } else {
                if (sTricks[bidCodec.leftSeat(seat)][mySuit] >= 4 || sTricks[bidCodec.rightSeat(seat)][mySuit] >= 4) {
                    this.applyOpcode((int) cardCode, 417);
                    return true;
                }
                if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), myCall) == 0) {
                    this.applyOpcode((int) cardCode, 412);
                    return true;
                }
                if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), myCall) == 1) {
                    this.applyOpcode((int) cardCode, 413);
                    return true;
                }
            }
        } else if (getScore(cardCode - 2) == 405) {
            if (handAnalyzer.isFinalCall(cardCode) && pointsOf((int) cardCode) == 0) {
                this.applyOpcode((int) cardCode, 425);
                return true;
            }
        } else if (getScore(cardCode - 2) == 406) {
            if (!handAnalyzer.isBlank(cardCode - 1) && bidCodec.isNamedSuit(mySuit) && suitFitsAt(mySuit, (byte) (cardCode - 3))) {
                if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                    this.applyOpcode((int) cardCode, 423);
                    return true;
                }
                if (bidCodec.compareCall(partnerCall, myCall) == 1) {
                    this.applyOpcode((int) cardCode, 424);
                    return true;
                }
            }
        } else if (getScore(cardCode - 2) == 417) {
            if (!handAnalyzer.isBlank(cardCode - 1)) {
                if (bidCodec.fitsWith(handAnalyzer.bidAt(cardCode - 4), handAnalyzer.callAt(cardCode))) {
                    if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), handAnalyzer.callAt(cardCode)) == 0) {
                        this.applyOpcode((int) cardCode, 420);
                        return true;
                    }
                    if (bidCodec.compareCall(handAnalyzer.bidAt(cardCode - 2), handAnalyzer.callAt(cardCode)) == 1) {
                        this.applyOpcode((int) cardCode, 421);
                        return true;
                    }
                } else if (bidCodec.isSuit(handAnalyzer.bidAt(cardCode - 2)) && !bidCodec.fitsWith(handAnalyzer.bidAt(cardCode - 4), handAnalyzer.callAt(cardCode))) {
                    this.applyOpcode((int) cardCode, 422);
                    return true;
                }
            }
        } else {
            // 418 requires all of the following: call 97 here, 401 four back, call 99 two back,
            // and a contract of level 2 or lower that is not a double.
            if (handAnalyzer.callAt(cardCode) == 97 && getScore(cardCode - 4) == 401 && handAnalyzer.bidAt(cardCode - 2) == 99
                    && bidCodec.levelOf(handAnalyzer.contractAt(cardCode)) <= 2 && !bidCodec.isDouble(handAnalyzer.contractAt(cardCode))) {
                this.applyOpcode((int) cardCode, 418);
                return true;
            }
            // This rule needs this position itself to be blank and the slot one back to be
            // non-blank.
            if (getScore(cardCode - 2) == 418 && !handAnalyzer.isBlank(cardCode - 1) && handAnalyzer.isBlank((int) cardCode)) {
                this.applyOpcode((int) cardCode, 419);
                return true;
            }
        }
        return false;
    }

    /**
     * Promotion rules for a level-2 call scored 206, 225 or 2207. The call qualifies either one
     * back, or three back with call 99 in both slots between.
     */
    private boolean tryPromotionRules(byte cardCode) {
        // This captures the score two back once, so the 531 check below compares the same value
        // that getScore(cardCode - 2) gives elsewhere in this method.
        int myBidScore = getScore(cardCode - 2);
        byte declaredSuit;
        if((GameUtils.containsInt(getScore(cardCode - 1), new int[]{206, 225, 2207}) && bidCodec.levelOf(handAnalyzer.bidAt(cardCode-1)) == 2)
                || (GameUtils.containsInt(getScore(cardCode - 3), new int[]{206, 225, 2207}) && handAnalyzer.bidAt(cardCode - 2) == 99
                && handAnalyzer.bidAt(cardCode - 1) == 99 && bidCodec.levelOf(handAnalyzer.bidAt(cardCode - 3)) == 2)){
            byte bid;
            // When the score one back is in the set, that call is used even if the level test
            // matched through the three-back path.
            if(GameUtils.containsInt(getScore(cardCode - 1), new int[]{206, 225, 2207})){
                bid = handAnalyzer.bidAt(cardCode - 1);
                declaredSuit = bidCodec.suitOf(bid);
            }else{
                bid = handAnalyzer.bidAt(cardCode - 3);
                declaredSuit = bidCodec.suitOf(bid);
            }
            if(bidCodec.isSuit(handAnalyzer.callAt(cardCode))){
                byte mySuit = bidCodec.suitOf(handAnalyzer.callAt(cardCode));
                // Repeating the declared suit gives 518 before any level comparison.
                if(mySuit == declaredSuit){
                    this.applyOpcode((int) cardCode, 518);
                    return true;
                }else{
                    if(bidCodec.compareCall(bid, handAnalyzer.callAt(cardCode)) == 1){
                        this.applyOpcode((int) cardCode, 514);
                        return true;
                    }
                    if(bidCodec.compareCall(bid, handAnalyzer.callAt(cardCode)) == 0){
                        this.applyOpcode((int) cardCode, 513);
                        return true;
                    }
                }
            }else{
                if(handAnalyzer.callAt(cardCode) == 24){
                    this.applyOpcode((int) cardCode, 515);
                    return true;
                }
                if(handAnalyzer.callAt(cardCode) == 34){
                    this.applyOpcode((int) cardCode, 516);
                    return true;
                }
                if(handAnalyzer.callAt(cardCode) == 97){
                    this.applyOpcode((int) cardCode, 517);
                    return true;
                }
            }
        }else if(getScore(cardCode - 2) == 517){
            if(!handAnalyzer.isBlank(cardCode - 1)){
                if(bidCodec.isSuit(handAnalyzer.callAt(cardCode))){
                    if(bidCodec.levelOf(handAnalyzer.callAt(cardCode)) == 2){
                        this.applyOpcode((int) cardCode, 565);
                        return true;
                    }
                    if(bidCodec.levelOf(handAnalyzer.callAt(cardCode)) == 3){
                        if(pointsOf((int) cardCode) == 0){
                            this.applyOpcode((int) cardCode, 566);
                            return true;
                        }
                        if(pointsOf((int) cardCode) == 1){
                            this.applyOpcode((int) cardCode, 567);
                            return true;
                        }
                    }
                }else if(handAnalyzer.callAt(cardCode) == 24){
                    this.applyOpcode((int) cardCode, 849);
                    return true;
                }
            }
        }else if(getScore(cardCode - 2) == 513){
            if(!handAnalyzer.isBlank(cardCode - 1)){
                if(handAnalyzer.isConsistent(cardCode - 2, cardCode)){
                    this.applyOpcode((int) cardCode, 568);
                    return true;
                }
            }else{
                // With a blank slot one back, 900 also requires openingCount to be zero. The
                // non-blank case only needs isConsistent.
                if(handAnalyzer.isConsistent(cardCode - 2, cardCode) && handAnalyzer.openingCount(cardCode) == 0){
                    this.applyOpcode((int) cardCode, 900);
                    return true;
                }
            }
        }else if(getScore(cardCode - 2) == 515){
            if(bidCodec.isDouble(handAnalyzer.callAt(cardCode))){
                this.applyOpcode((int) cardCode, 902);
                return true;
            }
        }else if(getScore(cardCode - 2) == 849){
            if(handAnalyzer.bidAt(cardCode - 1) == 99 || handAnalyzer.bidAt(cardCode - 1) == 98){
                if(handAnalyzer.callAt(cardCode) == 30){
                    this.applyOpcode((int) cardCode, 850);
                    return true;
                }
            }
        }else if(getScore(cardCode - 4) == 517){
            if(bidCodec.isSuit(handAnalyzer.callAt(cardCode))){
                LinkedList support = handAnalyzer.candidatesAt(cardCode - 1, (byte) 0);
                if(support.contains(handAnalyzer.cardOf((int) cardCode))){
                    this.applyOpcode((int) cardCode, 521);
                    return true;
                }
            }
            // Calls 24 and 34 give 519 only after the support-list check has not matched.
            if(GameUtils.containsByte(handAnalyzer.callAt(cardCode), new byte[]{24, 34})){
                this.applyOpcode((int) cardCode, 519);
                return true;
            }
        }
        if(getScore(cardCode - 2) == 565 && !handAnalyzer.isBlank(cardCode - 1)){
            if(handAnalyzer.isConsistent(cardCode - 2, cardCode) && handAnalyzer.openingCount(cardCode) == 0){
                this.applyOpcode((int) cardCode, 520);
                return true;
            }
        }
        // The 565 and 531 checks run whenever no branch of the chain above returned, even if that
        // branch's outer condition matched. Adding a return inside the chain would skip them.
        if(myBidScore == 531){
            if(handAnalyzer.isOpen(cardCode)){
                byte myCard = handAnalyzer.cardOf((int) cardCode);
                int myPoint = pointsOf((int) cardCode);
                // Zero points gives 570. One point gives 571 for a high card and 570 otherwise.
                // Any other point count applies nothing.
                if(!handAnalyzer.isBlank(cardCode - 1)){
                    if(myPoint == 0){
                        this.applyOpcode((int) cardCode, 570);
                        return true;
                    }else if(myPoint == 1){
                        if(bidCodec.isHighCard(myCard)){
                            this.applyOpcode((int) cardCode, 571);
                            return true;
                        }else{
                            this.applyOpcode((int) cardCode, 570);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pawn rules keyed on the score two back, read alongside the call two back (partnerCall).
     */
    private boolean tryPawnRules(byte cardCode) {
        byte myCall = handAnalyzer.callAt(cardCode);
        byte partnerCall = handAnalyzer.bidAt(cardCode - 2);
        if (GameUtils.containsInt(getScore(cardCode - 2), new int[]{2207, 225, 206}) && bidCodec.levelOf(partnerCall) == 2 && !handAnalyzer.isBlank(cardCode - 1)) {
            if (myCall == 24) {
                this.applyOpcode((int) cardCode, 334);
                return true;
            }
            if (myCall == 34) {
                this.applyOpcode((int) cardCode, 335);
                return true;
            }
            if (bidCodec.isSuit(myCall)) {
                if (bidCodec.suitOf(myCall) == bidCodec.suitOf(partnerCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 331);
                        return true;
                    }
                    if (bidCodec.compareCall(partnerCall, myCall) == 1) {
                        this.applyOpcode((int) cardCode, 332);
                        return true;
                    }
                    // Same suit with a compareCall result other than 0 or 1 still applies 909, so
                    // this branch always returns true.
                    this.applyOpcode((int) cardCode, 909);
                    return true;
                }
                // A different suit counts only when compareCall gives 0. Other results drop to the
                // final return false.
                if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                    this.applyOpcode((int) cardCode, 333);
                    return true;
                }
            }
        } else if (getScore(cardCode - 2) == 333) {
            if (!handAnalyzer.isBlank(cardCode - 1)) {
                if (bidCodec.suitOf(partnerCall) == bidCodec.suitOf(myCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 645);
                        return true;
                    }
                } else if (bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 4)) == bidCodec.suitOf(myCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 646);
                        return true;
                    }
                } else {
                    if (bidCodec.isDouble(myCall)) {
                        this.applyOpcode((int) cardCode, 647);
                        return true;
                    }
                    if (bidCodec.isSuit(myCall) && bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 648);
                        return true;
                    }
                }
            }
        } else if (getScore(cardCode - 2) == 334) {
            if (!handAnalyzer.isBlank(cardCode - 1)) {
                if (bidCodec.suitOf(handAnalyzer.bidAt(cardCode - 4)) == bidCodec.suitOf(myCall)) {
                    if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                        this.applyOpcode((int) cardCode, 641);
                        return true;
                    }
                } else {
                    if (myCall == 34) {
                        this.applyOpcode((int) cardCode, 643);
                        return true;
                    }
                    if (bidCodec.isSuit(myCall)) {
                        if (bidCodec.isStrongSuit(bidCodec.suitOf(myCall)) && bidCodec.compareCall(partnerCall, myCall) == 1) {
                            this.applyOpcode((int) cardCode, 644);
                            return true;
                        }
                        if (bidCodec.compareCall(partnerCall, myCall) == 0) {
                            this.applyOpcode((int) cardCode, 642);
                            return true;
                        }
                    }
                }
            }
        } else if (GameUtils.containsInt(getScore(cardCode - 2), 2209, 2210, 225, 206) && bidCodec.levelOf(partnerCall) == 3 && !handAnalyzer.isBlank(cardCode - 1)) {
            if (bidCodec.isStrongCall(partnerCall) && GameUtils.containsByte(myCall, new byte[]{32, 33})) {
                this.applyOpcode((int) cardCode, 336);
                return true;
            }
        }
        return false;
    }

    // Returns -1 when no special call applies.
    private byte chooseSpecialCode(byte cardCode) {
        byte mySeat = handAnalyzer.handOf(cardCode);
        // Only the score one back selects a special code. Codes 30 and 31 are returned only when
        // isDeclared confirms them for this position.
        if (getScore(cardCode - 1) == 843) {
            if (handAnalyzer.isDeclared((byte) 30, cardCode)) {
                return 30;
            }
        } else if (getScore(cardCode - 1) == 844) {
            // The countSuit test for suit 0 runs first and needs no isDeclared check. It gives 99
            // even when the suit-1 condition also holds.
            if (handAnalyzer.countSuit(mySeat, (byte) 0) >= 5) {
                return 99;
            }
            if (handAnalyzer.countSuit(mySeat, (byte) 1) >= 5 && handAnalyzer.isDeclared((byte) 31, cardCode)) {
                return 31;
            }
        }
        return -1;
    }
}
