/*
 * Timer job that switches the room dialog's refresh button back on when run.
 */
package client;

import java.util.TimerTask;

final class ReenableTask extends TimerTask {
	private RoomSelectorDialog dialog;
	
	ReenableTask(RoomSelectorDialog r) {
		dialog = r;
	}
	
	public final void run() {
		dialog.refreshButton.setEnabled(true);
	}
}
