package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WarGameTest
{
	@Test
	void aClickOnTheTownHallAndOnTrainStartsAPeasant() throws Exception
	{
		try (TableHarness table = new TableHarness((byte) 22))
		{
			WarGamePanel panel = table.panel(WarGamePanel.class);
			// Seat 0's town hall (kind 1, 64 x 64) stands at cell (4, 4), pixel (128, 128) of the map view.
			Ui.click(panel, 150, 150);
			Ui.waitFor("the town hall selected", () -> panel.map.selectedType == 0);
			GameObject hall = panel.map.getSelected();
			assertEquals(1, hall.kind);
			// Command panel row 1, column 0: train a peasant.
			Ui.click(panel, WarGamePanel.COMMAND_PANEL.x + 10, WarGamePanel.COMMAND_PANEL.y + 40);
			Ui.waitFor("the peasant in training", () -> hall.job == 7);
			assertTrue(hall.workUnit instanceof Walker);
			assertEquals(0, hall.workUnit.kind);
		}
	}
}
