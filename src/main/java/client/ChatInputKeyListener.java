/*
 * Turns key releases in the GameRoom's chat input field into actions. Enter sends the typed text,
 * Ctrl+A selects the next channel and Ctrl+S selects the previous one. Exceptions from channel
 * switching are printed to standard error, so a key press cannot break the event thread.
 */
package client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

final class ChatInputKeyListener extends KeyAdapter {

	private GameRoom owner;

    ChatInputKeyListener(final GameRoom owner) {
        this.owner = owner;
    }

	public final void keyPressed(KeyEvent e) {
	}

	/**
	 * Acting on release rather than press means holding a key down triggers the action once, not
	 * on every auto-repeat.
	 */
	public final void keyReleased(KeyEvent e) {
		Object o = e.getSource();

		if (o == owner.inputField) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				owner.sendChatInput();
			} else if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
				try {
					owner.selectNextChannel();
				} catch (Exception err) {
					System.err.println("RotationChatTo Error:" + err);
				}
			} else if (e.getKeyCode() == KeyEvent.VK_S && e.isControlDown()) {
				try {
					owner.selectPreviousChannel();
				} catch (Exception err) {
					System.err.println("RotationChatToUp Error:" + err);
				}
			}
		}
	}

	public final void keyTyped(KeyEvent e) {
		Object o = e.getSource();
		JTextField input = owner.inputField;
	}
}
