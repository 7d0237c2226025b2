/*
 * Listens for clicks and, when one comes from the room dialog's roomList, has the dialog update
 * its switch button; the byte constructor ignores its tag.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RoomSelectorClickListener extends MouseAdapter {
	private RoomSelectorDialog dialog;
	
	private RoomSelectorClickListener(RoomSelectorDialog r) {
		dialog = r;
	}
	
	public final void mouseClicked(MouseEvent e) {
		Object source;
		if ((source = e.getSource()) == dialog.roomList) {
			dialog.updateSwitchButton();
			return;
		}
	}

	RoomSelectorClickListener(RoomSelectorDialog r, byte tag) {
		this(r);
	}
}
