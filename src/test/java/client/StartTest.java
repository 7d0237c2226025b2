/*
 * Launches the program as its main does with port 8888, presses Start, then checks the login
 * window's title and that Start is disabled afterwards.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest
{
	@Test
	void startButtonOpensTheLoginWindow() throws Exception
	{
		GameRoom room = Ui.openLoginWindow(8888);
		assertEquals("We We Web Login", room.getTitle());
		assertEquals(false, Ui.find(Starter.frame.getContentPane(), javax.swing.JButton.class, "Start").isEnabled());
		room.dispose();
	}
}
