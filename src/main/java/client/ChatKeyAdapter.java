/*
 * Handles keys released in the chat input line: Enter (code 10) sends the line, Ctrl+A (65)
 * switches to the next chat channel and Ctrl+S (83) to the previous one. Exceptions from a channel
 * switch are printed to standard error. keyTyped and keyPressed have no effect.
 */
package client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

final class ChatKeyAdapter extends KeyAdapter
{
    private ChatFrame chat;
    
    ChatKeyAdapter(final ChatFrame chat) {
        super();
        this.chat = chat;
    }
    
    @Override
    public final void keyReleased(final KeyEvent keyEvent) {
        final Object source;
        if ((source = keyEvent.getSource()) == this.chat.inputField) {
            if (keyEvent.getKeyCode() == 10) {
                this.chat.sendInput(keyEvent);
            }
            else if (keyEvent.getKeyCode() == 65 && keyEvent.isControlDown()) {
                try {
                    this.chat.app.selectNextChannel();
                }
                catch (Exception ex) {
                	System.err.println("RotationChatTo Error:" + ex);
                }
            }
            else if (keyEvent.getKeyCode() == 83 && keyEvent.isControlDown()) {
                try {
                    this.chat.app.selectPreviousChannel();
                }
                catch (Exception ex2) {
	                System.err.println("RotationChatToUp Error:" + ex2);
                }
            }
        }
    }
    
    @Override
    public final void keyTyped(final KeyEvent keyEvent) {
        keyEvent.getSource();
        final JTextField inputField = this.chat.inputField;
    }
    
    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
    }
}
