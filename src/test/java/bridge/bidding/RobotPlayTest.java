package bridge.bidding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Deck;
import org.junit.jupiter.api.Test;

/**
 * The robot at the bridge table: it bids a clear opening and follows suit in the play, fed the
 * way GameType1Game feeds it (one shared BidCodec, robots reading it through rules).
 */
class RobotPlayTest
{
    private static final String[][] HANDS = {
        {"SA", "SK", "SQ", "S2", "HK", "HJ", "H3", "DQ", "D5", "D4", "CJ", "C3", "C2"}, // North: 16 HCP, 4-3-3-3
        {"S3", "S4", "S5", "H2", "H4", "H5", "H6", "D2", "D3", "D6", "C4", "C5", "C6"},
        {"S6", "S7", "S8", "H7", "H8", "H9", "D7", "D8", "D9", "C7", "C8", "C9", "CT"},
        {"S9", "ST", "SJ", "HT", "HQ", "HA", "DT", "DJ", "DK", "DA", "CQ", "CK", "CA"}};

    private static BidCodec newTable()
    {
        DealRecord deal = new DealRecord();
        for (int seat = 0; seat < 4; seat++)
            for (int i = 0; i < 13; i++)
                deal.hands[seat][i] = Deck.parseCard(HANDS[seat][i]);
        deal.dealer = 0;
        BidCodec table = new BidCodec();
        table.setDeal(deal);
        table.startBidding();
        return table;
    }

    private static ClientBase robot(BidCodec table, int seat)
    {
        ClientBase robot = new ClientBase((byte) seat);
        robot.rules = table;
        return robot;
    }

    @Test
    void opensOneNotrumpWithBalancedSixteen()
    {
        BidCodec table = newTable();
        ClientBase north = robot(table, 0);
        // as ClientThread.processReady does before it bids
        north.update();
        north.scanErrors();
        assertEquals(BidCodec.makeBid(1, 4), north.chooseBid());
    }

    /** North deals and calls first with this hand; the other 39 cards go round in deck order. */
    private static byte dealerCall(String... north)
    {
        DealRecord deal = new DealRecord();
        java.util.List<Byte> rest = new java.util.ArrayList<>();
        for (byte c = 0; c < 52; c++)
            rest.add(c);
        for (int i = 0; i < 13; i++)
            rest.remove(Byte.valueOf(deal.hands[0][i] = Deck.parseCard(north[i])));
        for (int i = 0; i < 39; i++)
            deal.hands[1 + i / 13][i % 13] = rest.get(i);
        BidCodec table = new BidCodec();
        table.setDeal(deal);
        ClientBase robot = robot(table, 0);
        robot.update();
        robot.scanErrors();
        return robot.chooseBid();
    }

    @Test
    void opensOnlyWithValuesAndAFiveCardMajorAtTheOneLevel()
    {
        // 10 HCP, 4-3-3-3: no opening, and surely no 1NT
        assertEquals(99, dealerCall("SK", "SQ", "S7", "S2", "HK", "HJ", "H3", "DJ", "D5", "D4", "C9", "C3", "C2"));
        // 13 HCP with five spades: 1S, not a minor
        assertEquals(BidCodec.makeBid(1, 3), dealerCall("SA", "SK", "S9", "S6", "S2", "HK", "H7", "H3", "DQ", "D5", "D4", "CJ", "C2"));
    }

    @Test
    void followsSuitInTheSecondSeatOfAHeartTrick()
    {
        BidCodec table = newTable();
        for (byte call : new byte[] {14, 99, 99, 99})
            table.applyCall(call);
        // North declares 1NT, East leads the heart two, dummy plays the seven, West is to play
        table.playCard(Deck.parseCard("H2"));
        table.playCard(Deck.parseCard("H7"));
        assertEquals(3, table.seatToPlay());

        byte card = robot(table, 3).selectBid();

        assertTrue(table.isPlayable(card, 3), "robot played " + Deck.cardName(card));
        assertEquals(BidCodec.suitIndexOf(Deck.parseCard("HA")), BidCodec.suitIndexOf(card));
    }
}
