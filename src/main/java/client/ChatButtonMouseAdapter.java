/*
 * Passes clicks on the chat frame's channel button to the room's onMouseClickChannel handler and
 * ignores clicks from any other source.
 */
package client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ChatButtonMouseAdapter extends MouseAdapter
{
    private ChatFrame chat;
    
    ChatButtonMouseAdapter(final ChatFrame chat) {
        super();
        this.chat = chat;
    }
    
    @Override
    public final void mouseClicked(final MouseEvent e) {
        final Object source;
        if ((source = e.getSource()) == this.chat.channelButton) {
            this.chat.app.onMouseClickChannel(e);
        }
    }
}
