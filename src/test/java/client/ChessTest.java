package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChessTest
{
	/** The screen centre of a square (row * 8 + column) for white, who has row 0 at the bottom. */
	private static void clickSquare(ChessGame panel, int square) throws Exception
	{
		int cell = 63 - square;
		Ui.click(panel, 20 + cell % 8 * 50 + 25, 40 + cell / 8 * 50 + 25);
	}

	@Test
	void aPawnMovesTwoSquaresButNotThree() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 17))
		{
			ChessGame panel = table.panel(ChessGame.class);
			byte[] pieces = ((MoveGenerator) Ui.field(panel, "generator")).pieces;
			// Game 1: seat 0 (alice) plays white. The e-pawn (column 3, square 11) may not go to e5 (35).
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "myTurn"));
			clickSquare(panel, 11);
			clickSquare(panel, 35);
			assertEquals(MoveGenerator.PAWN, pieces[11]);
			assertEquals(MoveGenerator.EMPTY, pieces[35]);
			assertEquals(true, Ui.field(panel, "myTurn"));
			// e4 (27) is legal.
			clickSquare(panel, 27);
			assertEquals(MoveGenerator.PAWN, pieces[27]);
			assertEquals(MoveGenerator.EMPTY, pieces[11]);
			assertEquals(false, Ui.field(panel, "myTurn"));
			// Handed back, the move leaves black to move: his moves are listed.
			Ui.waitFor("alice's move handed back", () -> ((List<ChessMove>) Ui.read(panel, "legalMoves")).get(0).piece >= 6);
		}
	}
}
