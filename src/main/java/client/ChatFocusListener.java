/*
 * When the GameRoom's chat pane gains focus, this calls GameRoom.doNothing(); focus on any other
 * source is ignored.
 */
package client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class ChatFocusListener extends FocusAdapter {

    private GameRoom owner;

    ChatFocusListener(final GameRoom owner) {
		this.owner = owner;
	}

	public final void focusGained(FocusEvent e)
	{
		Object o = e.getSource();

		if (o == owner.chatPane) {
			GameRoom.doNothing();
		}
	}
}
