package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ButtonClickListener2 extends MouseAdapter {
	private RoomSelectorDialog dialog;
	
	private ButtonClickListener2(RoomSelectorDialog r) {
		dialog = r;
	}
	
	/**
	 * Only clicks on the room list count; they update the switch button to match the new
	 * selection.
	 */
	public final void mouseClicked(MouseEvent e) {
		Object source;
		if ((source = e.getSource()) == dialog.roomList) {
			dialog.updateSwitchButton();
			return;
		}
	}

	ButtonClickListener2(RoomSelectorDialog r, byte tag) {
		this(r);
	}
}
