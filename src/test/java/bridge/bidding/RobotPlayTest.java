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
