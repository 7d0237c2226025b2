/*
 * Collects the plain text and font attributes of an HTML chat message for ChatFrame.appendText.
 * Text runs and BR tags are appended to the frame's textBuffer, and each FONT start tag replaces
 * the frame's fontAttrs with a copy of its attributes, so the last one wins.
 */
package client;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

final class ChatParserCallback extends HTMLEditorKit.ParserCallback
{
    private ChatFrame chat;
    
    ChatParserCallback(final ChatFrame chat) {
        super();
        this.chat = chat;
    }
    
    @Override
    public final void handleText(final char[] array, final int n) {
        // The position argument is ignored, and every text run is appended in parse order.
        this.chat.textBuffer.append(String.valueOf(array));
    }
    
    @Override
    public final void handleStartTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
        if (tag == HTML.Tag.FONT) {
            this.chat.fontAttrs = new SimpleAttributeSet(set);
        }
    }
    
    @Override
    public final void handleSimpleTag(final HTML.Tag tag, final MutableAttributeSet set, final int n) {
        if (tag == HTML.Tag.BR) {
            this.chat.textBuffer.append("\n");
        }
    }
}
