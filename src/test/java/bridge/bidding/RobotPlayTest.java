package bridge.bidding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.Deck;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/**
 * The robots at the bridge table, fed the way BridgeTablePanel feeds them (one shared BidCodec, each
 * robot reading it through rules): they answer partner's opening, and they play a deal to its end.
 */
class RobotPlayTest
{
    private static final String[][] HANDS = {
        {"SA", "SK", "SQ", "S2", "HK", "HJ", "H3", "DQ", "D5", "D4", "CJ", "C3", "C2"}, // North: 16 HCP, 4-3-3-3
        {"S3", "S5", "ST", "H2", "H4", "H5", "H6", "D2", "D3", "D6", "C4", "C5", "C6"},
        {"SJ", "S9", "S4", "S6", "HQ", "H8", "H9", "H7", "DK", "D7", "CQ", "C9", "CT"}, // South: 8 HCP, 4-4-3-2
        {"S7", "S8", "HT", "HA", "DT", "DJ", "D8", "D9", "DA", "C8", "CK", "CA", "C7"}};

    private static final String[][] DOUBLED = {
        {"SQ", "H4", "H6", "H8", "H9", "HK", "C9", "CT", "CK", "DA", "D8", "DJ", "DK"}, // North: 16 HCP, 5 hearts, 4 diamonds
        {"SA", "S4", "S9", "ST", "SJ", "SK", "HA", "H5", "CA", "C3", "C5", "CJ", "DQ"},
        {"S2", "S5", "H3", "H7", "HJ", "C2", "C4", "C7", "C8", "D2", "D7", "D9", "DT"},
        {"S3", "S6", "S7", "S8", "H2", "HT", "HQ", "C6", "CQ", "D3", "D4", "D5", "D6"}};

    private static BidCodec newTable()
    {
        return newTable(HANDS);
    }

    private static BidCodec newTable(String[][] hands)
    {
        DealRecord deal = new DealRecord();
        for (int seat = 0; seat < 4; seat++)
            for (int i = 0; i < 13; i++)
                deal.hands[seat][i] = Deck.parseCard(hands[seat][i]);
        deal.dealer = 0;
        BidCodec table = new BidCodec();
        table.setDeal(deal);
        return table;
    }

    private static ClientBase robot(BidCodec table, int seat)
    {
        ClientBase robot = new ClientBase((byte) seat);
        robot.rules = table;
        robot.reset();
        return robot;
    }

    /** as ClientThread.processReady does before it bids */
    private static byte call(ClientBase robot)
    {
        robot.update();
        robot.scanErrors();
        return robot.chooseBid();
    }

    @Test
    void answersPartnersOneNotrumpWithStayman()
    {
        BidCodec table = newTable();
        table.applyCall(call(robot(table, 0)));
        assertEquals(14, table.bidAt(0), "North opens 1NT");
        table.applyCall((byte) 99);
        // South answers North, not East: 8 HCP with both majors is Stayman
        assertEquals(20, call(robot(table, 2)));
    }

    @Test
    void theLastBidderWhoseCallIsDoubledAndLeftInBidsOn()
    {
        BidCodec table = newTable(DOUBLED);
        StringBuilder calls = new StringBuilder();
        for (int k = 0; k < 5; k++) {
            byte call = call(robot(table, table.currentSeat()));
            calls.append(call).append(' ');
            table.applyCall(call);
        }
        // 1H, double, pass, pass: North, left in 1H doubled, goes on to its diamonds instead of passing
        assertEquals("12 97 99 99 21 ", calls.toString());
    }

    @Test
    void playsTheDealToItsEndWithLegalCardsAndNoError()
    {
        BidCodec table = newTable();
        for (byte call : new byte[] {14, 99, 99, 99})
            table.applyCall(call);
        ClientBase[] robots = new ClientBase[4];
        for (int seat = 0; seat < 4; seat++)
            robots[seat] = robot(table, seat);
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            for (int k = 0; k < 52; k++) {
                byte seat = table.seatToPlay();
                // the declarer's robot plays the dummy, as ClientThread does in state 1005
                ClientBase robot = robots[seat == table.dummy() ? table.declarer() : seat];
                byte own = robot.seat;
                robot.seat = seat;
                byte card = robot.selectBid();
                robot.seat = own;
                assertTrue(table.isPlayable(card, seat), "card " + k + ": " + Deck.cardName(card));
                table.playCard(card);
            }
        } finally {
            System.setErr(err);
        }
        assertEquals(13, table.teamCounts[0] + table.teamCounts[1]);
        assertEquals("", printed.toString());
    }
}
