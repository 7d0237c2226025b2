package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.PacketFactory;

class CheckersTest
{
	@Test
	void twoClicksMoveAManAndTheOpponentsMoveComesBack() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 16))
		{
			CheckersBoardPanel panel = table.panel(CheckersBoardPanel.class);
			Rectangle[][] squares = (Rectangle[][]) Ui.field(panel, "squareBounds");
			// Game 1: seat 0 (alice) plays the men of side 1 and moves first: 1,2 to 2,3.
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "myTurn"));
			Ui.click(panel, (int) squares[1][2].getCenterX(), (int) squares[1][2].getCenterY());
			Ui.click(panel, (int) squares[2][3].getCenterX(), (int) squares[2][3].getCenterY());
			Ui.waitFor("alice's move handed back", () -> panel.ownSeat == 1);
			assertEquals(1, panel.board[2][3]);
			// Bob moves his man from 0,5 to 1,4, as his client sends it: side, steps, the path, both clocks.
			table.peers.get(0).send(PacketFactory.build(31, (byte) 4, (byte) 1, (short) 6, new byte[] { 2, 2, 0, 5, 1, 4 },
					(short) 2, new int[] { 600, 600 }));
			Ui.waitFor("bob's move", () -> panel.board[1][4] == 2);
			assertEquals(0, panel.board[0][5]);
			// The men are drawn, black for side 1 and red for side 2, and the start threw nothing.
			Rectangle alices = squares[2][3], bobs = squares[1][4];
			Ui.waitFor("alice's man drawn", () -> Ui.pixel(panel, (int) alices.getCenterX(), (int) alices.getCenterY()) == 0);
			Ui.waitFor("bob's man drawn", () -> Ui.pixel(panel, (int) bobs.getCenterX(), (int) bobs.getCenterY()) == 0xff0000);
			// Alice takes bob's man (2,3 over 1,4 to 0,5); bob moves 2,5 to 1,4 with his clock run out: alice wins on
			// time. Her client, the one that reports the result, tells the server, which starts game 2: bob (seat 1)
			// now plays side 1 and moves first.
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "myTurn"));
			Ui.click(panel, (int) squares[2][3].getCenterX(), (int) squares[2][3].getCenterY());
			Ui.click(panel, (int) squares[0][5].getCenterX(), (int) squares[0][5].getCenterY());
			Ui.waitFor("alice's capture handed back", () -> panel.board[1][4] == 0 && panel.ownSeat == 1);
			table.peers.get(0).send(PacketFactory.build(31, (byte) 4, (byte) 1, (short) 6, new byte[] { 2, 2, 2, 5, 1, 4 },
					(short) 2, new int[] { 600, 0 }));
			Ui.waitFor("alice's win", () -> ((byte[]) Ui.read(panel, "wins"))[0] == 1);
			Ui.waitFor("game 2", () -> panel.board[2][3] == 0 && panel.board[1][2] == 1 && panel.ownSeat == 1);
			assertEquals(List.of(), table.errors);
		}
	}
}
