/*
 * Closes the chat frame through closeChat when the user closes its window, since the frame itself
 * is set to do nothing on close.
 */
package client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ChatWindowAdapter extends WindowAdapter
{
    private ChatFrame chat;
    
    ChatWindowAdapter(final ChatFrame chat) {
        super();
        this.chat = chat;
    }
    
    @Override
    public final void windowClosing(final WindowEvent e) {
        final Object source;
        if ((source = e.getSource()) == this.chat) {
            this.chat.closeChat();
        }
    }
}
