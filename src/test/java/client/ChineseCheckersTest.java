package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChineseCheckersTest
{
	@Test
	void aPegStepsToANeighbourButNotFurther() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 12))
		{
			ChineseCheckersPanel panel = table.panel(ChineseCheckersPanel.class);
			byte[] holes = ((SquareIndex) Ui.field(panel, "pegs")).slotToCell;
			int[] x = (int[]) Ui.field(panel, "holeX");
			int[] y = (int[]) Ui.field(panel, "holeY");
			// Game 1: seat 0 (alice, pegs 0-9 in holes 0-9) moves first. Her peg in hole 6 (row 3) may
			// not go to hole 16 (row 4, not a neighbour), but may step to hole 15.
			Ui.waitFor("alice's turn", () -> (boolean) Ui.read(panel, "inputEnabled"));
			Ui.click(panel, x[6], y[6]);
			Ui.click(panel, x[16], y[16]);
			assertEquals(6, holes[6]);
			assertEquals(-1, holes[16]);
			Ui.click(panel, x[15], y[15]);
			assertEquals(6, holes[15]);
			assertEquals(-1, holes[6]);
			Ui.waitFor("alice's move handed back", () -> panel.ownSeat == 1);
		}
	}
}
